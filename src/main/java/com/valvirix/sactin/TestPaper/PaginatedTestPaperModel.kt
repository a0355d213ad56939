/*
 * Holds one page of test papers read from JSON by Gson, plus the current and last page numbers.
 */
package com.valvirix.sactin.TestPaper

import com.google.gson.annotations.SerializedName

data class PaginatedTestPaperModel(
    @SerializedName("current_page")
    val current_page: Int,
    @SerializedName("data")
    val `data`: ArrayList<TestPaperModel>,
    @SerializedName("last_page")
    val last_page: Int,
    @SerializedName("per_page")
    val page_count: Int
)
