/*
 * Gson-mapped page of online classes, with the current page number, last page number, per-page
 * count and that page's classes.
 */
package com.valvirix.sactin.eLearn

import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.google.gson.annotations.SerializedName

data class PaginatedOnlineClassModel(
        @SerializedName("current_page") val current_page : Int,
        @SerializedName("data") val data: ArrayList<OnlineClassModel>,
        @SerializedName("last_page") val last_page : Int,
        @SerializedName("per_page") val page_count : Int
)
