/*
 * Holds one student's answer to an assessment, with its mark, reply and submit status. Gson reads
 * it from JSON using the key in each @SerializedName, and Serializable lets it be passed whole
 * through Java serialization.
 */
package com.valvirix.sactin.Assessment

import com.valvirix.sactin.Student.StudentModel
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only id has a default, so every other argument must be given when building one in Kotlin. Only
 * photo and student may be null.
 */
data class AssessmentAnswerModel(

    @SerializedName("id")
    var id: Int = 0,

    @SerializedName("fk_int_assessment_id")
    var int_assessment_id: Int,

    @SerializedName("vchr_assessment_answer")
    var assessment_answer: String,

    @SerializedName("float_mark")
    var float_mark: Float,

    @SerializedName("vchr_assessment_answer_reply")
    var assessment_answer_reply: String,

    @SerializedName("text_assessment_answer_description")
    var assessment_answer_description: String,

    @SerializedName("int_assessment_submit_status")
    var assessment_submit_status: Int,

    @SerializedName("vchr_student_name")
    var student_name: String,

    @SerializedName("vchr_roll_number")
    var roll_number: String,

    @SerializedName("photo")
    var photo: String?,

    @SerializedName("student")
    var student: StudentModel?,

    @SerializedName("updated_at")
    var updated_at: String,

    @SerializedName("created_at")
    var created_at: String
):Serializable
