/*
 * Gson maps one page of a paginated JSON response into exam entries plus page-number fields.
 */
package com.valvirix.sactin.OnlineExam

import com.google.gson.annotations.SerializedName

data class PaginatedOnlineExamModel(

    @SerializedName("current_page")
    val current_page: Int,

    @SerializedName("data")
    val data: ArrayList<OnlineExamModel>,

    @SerializedName("last_page")
    val last_page: Int,

    @SerializedName("per_page")
    val page_count: Int,
)
