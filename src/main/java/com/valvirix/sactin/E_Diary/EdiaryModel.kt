/*
 * Holds one e-diary entry as Gson reads it from JSON, with each property bound to the key in its
 * SerializedName annotation and with nested class, division, subject and user objects. Because it
 * is Serializable, a whole entry can be passed along, but this only works if the nested types are
 * serializable too.
 */
package com.valvirix.sactin.E_Diary

import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.Student.ClassModel
import com.valvirix.sactin.Student.DivisionModel
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * viewType is the only mutable property and has no SerializedName, so callers can change it after
 * parsing; subject, vchr_photo and vchr_attachment are the only nullable properties.
 */
data class EdiaryModel(
    @SerializedName("id")
    val id:Int,
    @SerializedName("text_description")
    val description:String,
    @SerializedName("date_e_diary_date")
    val e_diary_date:String,
    @SerializedName("created_at")
    val created_at:String,
    @SerializedName("vchr_photo")
    val vchr_photo:String?,
    @SerializedName("vchr_attachment")
    val vchr_attachment:String?,
    @SerializedName("fk_int_user_id")
    val fk_int_user_id:Int,
    @SerializedName("fk_int_class_id")
    val fk_int_class_id:Int,
    @SerializedName("fk_int_division_id")
    val fk_int_division_id:Int,
    @SerializedName("fk_int_batch_id")
    val fk_int_batch_id:Int,
    @SerializedName("int_e_diary_seen_status")
    val int_e_diary_seen_status:Int,
    @SerializedName("int_e_diary_status")
    val int_e_diary_status:Int,
    @SerializedName("classes")
    val classes: ClassModel,
    @SerializedName("division")
    val division: DivisionModel,
    @SerializedName("subject")
    val subject: SubjectModel?,
    @SerializedName("user")
    val user: SharedPrefManager.User,
    var viewType : Int = 0
): Serializable
