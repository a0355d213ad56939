/*
 * Holds one comment on a feed item, filled from JSON by Gson through the serialized key names and
 * Java-serializable as a whole.
 */
package com.valvirix.sactin.Feeds

import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Student.StudentModel
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only student_id is declared nullable. Gson fills fields by reflection, so a missing key can
 * still leave a non-null field null.
 */
data class FeedsCommentModel (

    @SerializedName("id") val id: Int,
    @SerializedName("fk_int_user_id") val user_id: Int,
    @SerializedName("fk_int_student_id") val student_id: Int?,
    @SerializedName("fk_int_feed_id") val feed_id: Int,
    @SerializedName("text_feed_comment") val feed_comment: String,
    @SerializedName("teacher_photo") val teacher_photo: String,
    @SerializedName("user") val user: SharedPrefManager.User,
    @SerializedName("student") val student: StudentModel
) : Serializable
