/*
 * Holds one conference member, read from and written to JSON through Gson's SerializedName keys.
 * stream_id defaults to an empty string.
 */
package com.valvirix.sactin.Conference

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ConferenceMemberModel(
    @SerializedName("id")
    var id:Int = 0,
    @SerializedName("name")
    var name:String?,
    @SerializedName("photo")
    var photo:String?,
    @SerializedName("class_name")
    var class_name:String? = null,
    @SerializedName("stream_id")
    var stream_id:String = ""
): Serializable
