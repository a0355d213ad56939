/*
 * One page of book issues as Gson reads it: current_page, last_page, the JSON per_page field (held
 * as page_count) and that page's BookIssueModel list.
 */
package com.valvirix.sactin.Library

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class PaginatedBookIssueModel(
    @SerializedName("current_page")
    val current_page: Int,
    @SerializedName("data")
    val data: ArrayList<BookIssueModel>,
    @SerializedName("last_page")
    val last_page: Int,
    @SerializedName("per_page")
    val page_count: Int
)
