/*
 * Links one student, with nested student details, to an e-diary entry through fk_int_ediary_id,
 * with fields read by Gson from the annotated JSON keys.
 */
package com.valvirix.sactin.E_Diary

import com.valvirix.sactin.Student.StudentViewModel
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * updated_at is the only nullable property, so a record may lack it.
 */
data class EdiaryViewModel(
    @SerializedName("id")
    val id : Int,
    @SerializedName("fk_int_ediary_id")
    val fk_int_ediary_id : Int,
    @SerializedName("fk_int_student_id")
    val fk_int_student_id : Int,
    @SerializedName("created_at")
    val created_at : String,
    @SerializedName("updated_at")
    val updated_at : String?,
    @SerializedName("student")
    val student: StudentViewModel
):Serializable
