package com.valvirix.sactin.TempExam

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Temporary exam entry as returned by the API.
 */
data class TempExamModel(
        @SerializedName("id")             val id: Int,
        @SerializedName("fk_int_class_id")             val class_id: Int,
        @SerializedName("fk_int_subject_id")             val subject_id: Int,
        @SerializedName("fk_int_teacher_id")          val teacher_id: Int,
        @SerializedName("vchr_exam_description")          val exam_description: String,
        @SerializedName("vchr_exam_question_paper")          val exam_question_paper: String,
        @SerializedName("int_exam_total_mark")          val exam_total_mark: String,
        @SerializedName("date_exam_submit_date")          val exam_submit_date: String,
        @SerializedName("int_tmp_exam_status")          val tmp_exam_status: Int,
        @SerializedName("created_at")             val created_at: String,
        @SerializedName("updated_at")             val updated_at: String,
        @SerializedName("vchr_class_name")          val vchr_class_name: String,
        @SerializedName("vchr_subject_name")          val subject_name: String,
        @SerializedName("name")          val teacher_name: String
): Serializable {
}
