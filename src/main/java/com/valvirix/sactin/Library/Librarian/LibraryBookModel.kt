/*
 * Holds one library book record as decoded from JSON, with each property bound to the field of the
 * same key through Gson's SerializedName annotations. The class is Serializable, so a decoded
 * record can also be written with Java object serialization, and all of its properties are
 * read-only.
 */
package com.valvirix.sactin.Library.Librarian

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * As a data class, equality, hashing, toString and copy cover every constructor property. Only the
 * accession number, volume, translator, image and page count are declared nullable, so callers
 * must null-check those. The post, created and updated dates and the availability value are kept
 * as strings.
 */
data class LibraryBookModel(
    @SerializedName("id") val id: Int,
    @SerializedName("vchr_book_title") val vchr_book_title: String,
    @SerializedName("vchr_book_no") val vchr_book_no: String,
    @SerializedName("vchr_book_isbn_no") val vchr_book_isbn_no: String,
    @SerializedName("vchr_book_subject") val vchr_book_subject: String,
    @SerializedName("vchr_book_rack_no") val vchr_book_rack_no: String,

    @SerializedName("vchr_book_acc_no") val vchr_book_acc_no: String?,

    @SerializedName("vchr_book_publisher") val vchr_book_publisher: String,
    @SerializedName("vchr_book_author") val vchr_book_author: String,
    @SerializedName("float_book_cost_per_unit") val float_book_cost_per_unit: Float,
    @SerializedName("date_book_post_date") val date_book_post_date: String,
    @SerializedName("text_book_description") val text_book_description: String,
    @SerializedName("vchr_is_available") val vchr_is_available: String,
    @SerializedName("int_book_status") val int_book_status: Int,
    @SerializedName("deleted_at") val deleted_at: Int,
    @SerializedName("created_at") val created_at: String,
    @SerializedName("updated_at") val updated_at: String,
    @SerializedName("int_book_qty") val int_book_qty: Int,
    @SerializedName("issued_books_count") val issued_books_count: Int,
    @SerializedName("vchr_book_volume") val vchr_book_volume: String?,

    @SerializedName("vchr_book_transalator") val vchr_book_transalator: String?,

    @SerializedName("vchr_book_image") val vchr_book_image: String?,
    @SerializedName("int_no_of_pages") val int_no_of_pages: Int?,
    @SerializedName("vchr_book_published_year") val vchr_book_published_year: String,
    @SerializedName("vchr_book_edition") val vchr_book_edition: String
) : Serializable
