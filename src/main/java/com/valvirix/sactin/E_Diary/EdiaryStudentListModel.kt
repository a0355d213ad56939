/*
 * Holds one student's reply to an e-diary entry, read from JSON by Gson, which maps each annotated
 * key onto its property; Serializable lets a whole record be stored or handed on with Java
 * serialization.
 */
package com.valvirix.sactin.E_Diary

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * viewType is the only property that can change and the only one without a JSON key annotation; it
 * starts at 0.
 */
data class EdiaryStudentListModel(
    @SerializedName("id")
    val id:Int,
    @SerializedName("fk_int_ediary_id")
    val ediary_id:Int,
    @SerializedName("date_ediary_reply_date")
    val reply_date:String,
    @SerializedName("fk_int_student_id")
    val student_id:Int,
    @SerializedName("text_description")
    val description:String,
    @SerializedName("int_e_diary_reply_seen_status")
    val reply_seen_status:Int,
    @SerializedName("deleted_at")
    val deleted_at:String,
    @SerializedName("created_at")
    val created_at:String,
    @SerializedName("updated_at")
    val updated_at:String,
    @SerializedName("vchr_student_name")
    val student_name:String,
    var viewType : Int = 0
):Serializable
