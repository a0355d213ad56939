/*
 * Holds one book category that Gson reads from the JSON keys id, title and is_selected.
 */
package com.valvirix.sactin.Library.Librarian

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookCategoryModel(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("title")
    val title: String,
    @SerializedName("is_selected")
    var is_selected: Boolean,
) : Serializable
