/*
 * Gson-mapped, Java-serializable record of a student's mark for a subject and exam, together with
 * student, class, division and batch details read from two differently prefixed sets of JSON keys.
 */
package com.valvirix.sactin.Exam

import com.google.gson.annotations.SerializedName

data class MarksModel(
    @SerializedName("student_id") val  student_id:Int,
    @SerializedName("student_name") val  student_name:String,
    @SerializedName("student_photo") val  student_photo:String,
    @SerializedName("subject_name") val  subject_name:String,
    @SerializedName("exam_name") val  exam_name:String,
    @SerializedName("total_mark") val  total_mark:String,
    @SerializedName("mark") var  mark:String,
    @SerializedName("text_remarks") var  text_remarks:String?,
    @SerializedName("marklist_id") val  description:Int,
    @SerializedName("roll_number") val  roll_number:Int,
    @SerializedName("id") val  studentid:Int,
    @SerializedName("vchr_class_name") val  class_name:String,
    @SerializedName("vchr_division_name") val  division_name:String,

    @SerializedName("vchr_student_name") val  studentname:String,
    @SerializedName("fk_int_batch_id") val  batchid:Int,
    @SerializedName("vchr_photo") val  studentphoto:String,
    @SerializedName("vchr_roll_number") val  student_rollnumber:String?,
    @SerializedName("pkid") val  pk_id:Int,
    @SerializedName("vchr_batchname") val  batchname:String,
    @SerializedName("created_at") val  created_at:String,
):java.io.Serializable
