// Stand-in for Amazon Cognito's credentials (a sign-in service that can't be had here): signs nobody in.
package com.amazonaws.auth

import android.content.Context
import com.amazonaws.regions.Regions

/**
 * Fetches no credentials, unlike the AWS SDK's provider.
 */
class CognitoCachingCredentialsProvider(context: Context?, identityPoolId: String, region: Regions)
