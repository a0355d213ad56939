// Stand-in for the AWS SDK's S3 access lists: the backend stand-in's bucket keeps no access list.
package com.amazonaws.services.s3.model

enum class CannedAccessControlList { Private }
