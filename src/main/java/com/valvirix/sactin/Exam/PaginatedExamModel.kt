/*
 * One Gson-mapped page of marks results; the JSON key per_page fills page_count, and the other
 * fields keep their key names.
 */
package com.valvirix.sactin.Exam

import com.google.gson.annotations.SerializedName

data class PaginatedExamModel(
    @SerializedName("current_page")
    val current_page :Int,

    @SerializedName("data")
    val data :ArrayList<MarksModel>,

    @SerializedName("last_page")
    val last_page :Int,

    @SerializedName("per_page")
    val page_count :Int
){}
