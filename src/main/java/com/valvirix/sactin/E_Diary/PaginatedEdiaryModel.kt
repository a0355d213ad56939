/*
 * Holds one page of EdiaryModel entries that Gson reads from a paginated JSON response, with page
 * position and totals.
 */
package com.valvirix.sactin.E_Diary

import com.google.gson.annotations.SerializedName

/**
 * Gson fills page_count from the JSON key per_page, not from page_count.
 */
data class PaginatedEdiaryModel(
        @SerializedName("current_page")
        val current_page: Int,

        @SerializedName("data")
        val data: ArrayList<EdiaryModel>,

        @SerializedName("last_page")
        val last_page: Int,

        @SerializedName("per_page")
        val page_count: Int,

        @SerializedName("total")
        val total: Int

)
