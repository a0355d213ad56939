/*
 * Gson shape for one page of library books with its page numbers; the JSON field per_page is
 * stored as page_count.
 */
package com.valvirix.sactin.Library.Librarian

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class PaginatedLibraryBookModel(
    @SerializedName("current_page")
    val current_page: Int,
    @SerializedName("data")
    val data: ArrayList<LibraryBookModel>,
    @SerializedName("last_page")
    val last_page: Int,
    @SerializedName("per_page")
    val page_count: Int
)
