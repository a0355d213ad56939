/*
 * Describes one homework entry as parsed from JSON by Gson, mapping server column names onto
 * Kotlin properties. Because it is Serializable, it can be passed between screens inside an Intent
 * or Bundle.
 */
package com.valvirix.sactin.Homework

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every property except viewType carries an explicit JSON key. Gson therefore matches viewType by
 * its own field name. It defaults to 0 and is a var, so it can be changed after parsing.
 */
data class HomeWorkModel(
        @SerializedName("id")
        val id: Int,
        @SerializedName("fk_int_class_id")
        val class_id: Int,
        @SerializedName("fk_int_division_id")
        val division_id: Int,
        @SerializedName("date_homework_date")
        val homework_date: String,
        @SerializedName("date_homework_submit_date")
        val homework_submit_date: String,
        @SerializedName("fk_int_subject_id")
        val subject_id: Int,
        @SerializedName("text_homework_description")
        val homework_description: String?,
        @SerializedName("vchr_homework_attachment")
        val homework_attachment: String,
        @SerializedName("int_homework_created_by")
        val homework_created_by: String?,
        @SerializedName("int_homework_evaluated_by")
        val homework_evaluated_by: String?,
        @SerializedName("int_class_numeric")
        val class_numeric: String,
        @SerializedName("vchr_division_name")
        val division_name: String,
        @SerializedName("vchr_subject_name")
        val subject_name: String,
        @SerializedName("vchr_class_name")
        val class_name: String,
        @SerializedName("name")
        val teacher_name: String,
        @SerializedName("created_at")
        val created_at: String,
        @SerializedName("updated_at")
        val updated_at: String,
        var viewType : Int = 0): Serializable
