/*
 * Holds one staff user record parsed from JSON by Gson, with each property bound to the key named
 * in its SerializedName annotation, and implements Serializable so a whole record can go through
 * Java serialization.
 */
package com.valvirix.sactin.Library.Librarian.Staff

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Nullable types mark fields that may be null or absent in the JSON; Gson fills fields by
 * reflection, so a missing non-null key leaves null or 0 instead of throwing.
 */
data class StaffUserModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("username")
    val username: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("vchr_profile_image")
    val vchr_profile_image: String?,
    @SerializedName("api_token")
    val api_token: String?,
    @SerializedName("number")
    val number: Int?,
    @SerializedName("role")
    val role: Int,
    @SerializedName("status")
    val status: Int,
    @SerializedName("email_verified_at")
    val email_verified_at: String?,
    @SerializedName("deleted_at")
    val deleted_at: String?,
    @SerializedName("created_at")
    val created_at: String,
    @SerializedName("updated_at")
    val updated_at: String
):Serializable
