/*
 * Describes one scheduled online class, with its JSON keys mapped for Gson by @SerializedName. The
 * type field has no key and defaults to 0.
 */
package com.valvirix.sactin.eLearn.student

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OnlineScheduleModel(
        @SerializedName("id") var id: Int = 0,
        @SerializedName("subject") var subject: String,
        @SerializedName("teacher") var teacher: String,
        @SerializedName("time") var time: String,
        @SerializedName("duration") var duration: Int,
        var type: Int = 0
) : Serializable
