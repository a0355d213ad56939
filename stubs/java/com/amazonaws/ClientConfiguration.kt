// Stand-in for the AWS Android SDK's S3 upload (aws-android-sdk-core/-s3), which needs Amazon Cognito sign-in and
// S3: TransferUtility stores the file with the school's bucket of the backend stand-in (see transferutility/).
package com.amazonaws

/** The S3 client's timeouts (ms); the stand-in's upload does not use them. */
class ClientConfiguration {
    var connectionTimeout = 0
    var socketTimeout = 0
}
