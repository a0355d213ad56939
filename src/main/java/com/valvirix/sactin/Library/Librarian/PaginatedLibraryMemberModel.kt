/*
 * Gson shape for one page of library members with its page numbers; the JSON field per_page is
 * stored as page_count.
 */
package com.valvirix.sactin.Library.Librarian

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class PaginatedLibraryMemberModel(
    @SerializedName("current_page")
    val current_page: Int,
    @SerializedName("data")
    val data: ArrayList<LibraryMemberModel>,
    @SerializedName("last_page")
    val last_page: Int,
    @SerializedName("per_page")
    val page_count: Int
)
