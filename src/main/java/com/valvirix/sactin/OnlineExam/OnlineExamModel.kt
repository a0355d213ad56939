/*
 * Holds one online exam record, with each property filled by Gson from the JSON key named in its
 * @SerializedName annotation. It is Serializable so it can be passed as an Intent extra, which is
 * how the student exam screen receives it. Division fields are nullable, and the marks, title,
 * dates and publish and exam status fields are var, so they can change after parsing.
 */
package com.valvirix.sactin.OnlineExam

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Total marks and both exam dates are kept as raw strings; nothing here parses them.
 */
data class OnlineExamModel(
    @SerializedName("id") val id: Int,
    @SerializedName("fk_int_user_id") val user_id: Int,
    @SerializedName("fk_int_class_id") val class_id: Int,
    @SerializedName("fk_int_division_id") val division_id: Int?,
    @SerializedName("fk_int_subject_id") val subject_id: Int,
    @SerializedName("fk_int_batch_id") val batch_id: Int,
    @SerializedName("vchr_total_marks") var total_marks: String,
    @SerializedName("vchr_online_exam_title") var online_exam_title: String,
    @SerializedName("date_online_exam_date") var online_exam_date: String,
    @SerializedName("date_online_exam_submit_date") var online_exam_submit_date: String,
    @SerializedName("int_publish_status") var publish_status: Int,
    @SerializedName("vchr_subject_name") val subject_name: String,
    @SerializedName("vchr_batchname") val batchname: String="",
    @SerializedName("name") val name: String="",
    @SerializedName("vchr_class_name") val class_name: String,
    @SerializedName("vchr_division_name") val division_name: String?,
    @SerializedName("created_at") val created_at:String="",
    @SerializedName("int_exam_status") var exam_status:Int?=null
) : Serializable
