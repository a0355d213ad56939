/*
 * Gson-mapped model holding a privacy policy's id, slug and description text, filled from JSON.
 */
package com.valvirix.sactin.School

import com.google.gson.annotations.SerializedName

data class PrivacyPolicyModel(
    @SerializedName("id") val id: String,
    @SerializedName("vchr_policy_slug") val vchr_policy_slug: String,
    @SerializedName("text_policy_description") val text_policy_description: String
)
