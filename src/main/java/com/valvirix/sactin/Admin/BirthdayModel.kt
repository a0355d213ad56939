/*
 * Holds one student birthday row filled by Gson from the JSON keys below; BirthdaysAdapter appends
 * photo to APIClient.BASE_URL.
 */
package com.valvirix.sactin.Admin

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BirthdayModel(
    @field:SerializedName(value = "studname") val studname: String,
    @field:SerializedName(value = "classname") val classname: String,
    @field:SerializedName(value = "divname") val divname: String,
    @field:SerializedName(value = "photo") val photo: String
) : Serializable
