// Stand-in for the AWS SDK's S3 client: TransferUtility's stand-in does the upload (see transferutility/).
package com.amazonaws.services.s3

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Region

/**
 * Declares none of the SDK's bucket or object calls.
 */
interface AmazonS3

class AmazonS3Client(credentials: CognitoCachingCredentialsProvider, region: Region, configuration: ClientConfiguration) : AmazonS3
