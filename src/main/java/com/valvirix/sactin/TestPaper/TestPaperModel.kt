/*
 * Holds one test paper record as Gson reads it from JSON, mapping the prefixed JSON keys onto
 * plain Kotlin property names.
 */
package com.valvirix.sactin.TestPaper

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets Java serialization write an instance whole; the dates stay raw strings that
 * nothing here parses or checks.
 */
data class TestPaperModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("vchr_class_name")
    val class_name: String,
    @SerializedName("vchr_division_name")
    val division_name: String,
    @SerializedName("vchr_subject_name")
    val subject_name: String,
    @SerializedName("date_testpaper_date")
    val testpaper_date: String,
    @SerializedName("text_testpaper_description")
    val testpaper_description: String,
    @SerializedName("created_at")
    val created_at: String
) : Serializable
