/*
 * One book issue as Gson reads it: the book's title and author, an issue date, and a return date
 * that may be null, with both dates kept as strings.
 */
package com.valvirix.sactin.Library

import com.google.gson.annotations.SerializedName

data class BookIssueModel(
    @SerializedName("vchr_book_title")
    val vchr_book_title: String,
    @SerializedName("vchr_book_author")
    val vchr_book_author: String,
    @SerializedName("date_book_issue_date")
    val date_book_issue_date: String,
    @SerializedName("date_book_return_date")
    val date_book_return_date: String?
)
