/*
 * Holds a book detail's id and title, which Gson reads from matching JSON keys.
 */
package com.valvirix.sactin.Library.Librarian

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class BookDetailsModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String
) : Serializable
