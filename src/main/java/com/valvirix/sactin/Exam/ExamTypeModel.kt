/*
 * Gson-mapped, Java-serializable record of one exam type, carrying two ids and two
 * title/description pairs under different JSON keys.
 */
package com.valvirix.sactin.Exam

import com.google.gson.annotations.SerializedName

data class ExamTypeModel(
    @SerializedName("exam_id") val  exam_id:Int,
    @SerializedName("exam_title") val  exam_title:String,
    @SerializedName("description") val  description:String,
    @SerializedName("id") val  id:Int,
    @SerializedName("vchr_exam_title") val  vchr_exam_title:String,
    @SerializedName("longtext_description") val  longtext_description:String,
):java.io.Serializable
