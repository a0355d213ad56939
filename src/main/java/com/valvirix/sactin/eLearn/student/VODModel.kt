/*
 * Holds one video-on-demand record, with each field filled by Gson from the JSON key named in its
 * annotation. Implementing Serializable lets it be passed where a Serializable is accepted, such
 * as Intent extras.
 */
package com.valvirix.sactin.eLearn.student

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every field, duration and fileSize included, is a String, so any numeric values arrive and are
 * kept as text.
 */
data class VODModel(
        @SerializedName("streamName")
        var streamName: String,
        @SerializedName("vodName")
        var vodName: String,
        @SerializedName("streamId")
        var streamId: String,
        @SerializedName("creationDate")
        var creationDate: String,
        @SerializedName("duration")
        var duration: String,
        @SerializedName("fileSize")
        var fileSize: String,
        @SerializedName("filePath")
        var filePath: String,
        @SerializedName("vodId")
        var vodId: String,
        @SerializedName("type")
        var type: String): Serializable{
}
