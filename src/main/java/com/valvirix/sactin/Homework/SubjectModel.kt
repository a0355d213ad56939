/*
 * Describes one subject assignment parsed by Gson from JSON, where each annotation names the JSON
 * key that fills its property. Implementing Serializable lets instances be written through Java
 * serialization.
 */
package com.valvirix.sactin.Homework

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The keys cross over: JSON "id" fills teacher_subject_id, while "fk_int_subject_id" fills id.
 * Only is_selected and viewType can change after construction. viewType has no annotation, so Gson
 * matches it by its own name.
 */
data class SubjectModel(
        @SerializedName("id")
        val teacher_subject_id: Int,
        @SerializedName("int_class_numeric")
        val class_numeric: Int,

        @SerializedName(value = "fk_int_class_id")
        val class_id: Int,

        @SerializedName(value = "fk_int_division_id")
        val division_id: Int,

        @SerializedName(value = "vchr_division_name")
        val division_name: String,

        @SerializedName(value = "vchr_subject_name")
        val subject_name: String,

        @SerializedName("name")
        val teacher_name: String,

        @SerializedName("fk_int_subject_id")
        val id: Int,

        @SerializedName("vchr_class_name")
        val class_name : String,
        @SerializedName("fk_int_class_division_id")
        val class_division_id  : Int ,
        @SerializedName("fk_int_batch_id")
        val batch_id  : Int,
        @SerializedName("is_selected")
        var is_selected: Boolean,


        var viewType: Int


) : Serializable
