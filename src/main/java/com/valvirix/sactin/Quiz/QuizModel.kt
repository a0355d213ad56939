/*
 * Holds one quiz record parsed from JSON. Each SerializedName annotation maps a server key to the
 * Kotlin property beside it, and Serializable lets the whole object be written as a Java
 * serialized stream.
 */
package com.valvirix.sactin.Quiz

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only question_publish_status is a var, so it alone can change after parsing. quiz_scored_mark is
 * the only nullable field, and created_at defaults to empty when a constructor call omits it.
 */
data class QuizModel(
    @SerializedName("id")               val id: Int,
    @SerializedName("vchr_online_quiz_title")   val quiz_name: String,
    @SerializedName("vchr_subject_name")        val quiz_subject: String,
    @SerializedName("name")                     val teacher_name: String,
    @SerializedName("vchr_class_name")          val class_name: String,
    @SerializedName("vchr_division_name")       val division_name: String,
    @SerializedName("int_online_quiz_total_mark")       val quiz_total_mark: String,
    @SerializedName("int_online_quiz_scored_mark")       val quiz_scored_mark: String?,
    @SerializedName("int_online_quiz_score_status")       val quiz_score_status: Int,
    @SerializedName("int_online_question_publish_status")       var question_publish_status: Int,
    @SerializedName("fk_int_division_id")       val division_id: Int,
    @SerializedName("fk_int_subject_id")       val subject_id: Int,
    @SerializedName("fk_int_batch_id")       val batch_id: Int,
    @SerializedName("created_at")     val created_at: String="",
):Serializable
