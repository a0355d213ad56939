/*
 * Holds one student's answer to a homework item as read from JSON by Gson, where each
 * SerializedName binds a JSON key to a property. Implementing Serializable lets the whole record
 * travel as one object.
 */
package com.valvirix.sactin.Homework.Teacher

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only answer_attachment is nullable; all other fields are non-null Kotlin types. Gson matches
 * keys exactly, so the spelling in int_homework_anwser_status must stay as written.
 */
data class HomeWorkAnswerModel (

    @SerializedName("id")
    val id : Int,

    @SerializedName("fk_int_homework_id")
    val homework_id : Int,

    @SerializedName("text_homework_answer")
    val homework_answer : String,

    @SerializedName("vchr_homework_answer_attachment")
    val answer_attachment : String?,

    @SerializedName("text_homework_answer_reply")
    val homework_answer_reply : String,

    @SerializedName("int_homework_anwser_status")
    val homework_anwser_status : Int,

    @SerializedName("fk_int_student_id")
    val int_student_id : Int,

    @SerializedName("int_homework_evaluation_status")
    val homework_evaluation_status : Int,

    @SerializedName("created_at")
    val created_at : String,

    @SerializedName("vchr_student_name")
    val student_name : String,

    @SerializedName("vchr_photo")
    val photo : String

) : Serializable
