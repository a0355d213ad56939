// Stand-in for the AWS SDK's configuration (res/raw/awsconfiguration.json): the S3 upload stand-in needs none.
package com.amazonaws.mobile.config

import android.content.Context

class AWSConfiguration(context: Context?)
