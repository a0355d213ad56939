/*
 * Serializable message record whose Gson annotations map JSON keys onto its Kotlin fields.
 */
package com.valvirix.sactin.Conference.Data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MessageModel(
    @field:SerializedName("user_id") var id: Int = 0,
    @field:SerializedName("role") var role: Int = 0,
    @field:SerializedName("name") var name: String? = "",
    @field:SerializedName("user_img") var user_img: String?,
    @field:SerializedName("streamid") var streamid: String,
    @field:SerializedName("msg") var msg: String,
    @field:SerializedName("event") var event: Int,
    @field:SerializedName("time") var time: Long,
) : Serializable
