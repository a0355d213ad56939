/*
 * Holds one Gson-parsed record that pairs a student's name, photo and class details with a
 * homework status and dates. It is Serializable so instances can be written through Java
 * serialization.
 */
package com.valvirix.sactin.Homework

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * viewType has no annotation, so Gson matches it by its own name, and it stays 0 when that key is
 * absent.
 */
data class ViewedByModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("vchr_student_name")
    val student_name: String,

    @SerializedName(value = "vchr_class_name")
    val class_name: String,

    @SerializedName("vchr_division_name")
    val division_name: String,

    @SerializedName(value = "vchr_subject_name")
    val Subject_name: String,

    @SerializedName("int_status")
    val status: Int,

    @SerializedName("created_at")
    val created_at: String,

    @SerializedName("vchr_photo")
    val photo: String,

    @SerializedName("date_homework_submit_date")
    val homework_submit_date: String,

        var viewType: Int = 0


) : Serializable
