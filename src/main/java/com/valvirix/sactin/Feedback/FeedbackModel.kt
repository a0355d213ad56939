/*
 * Holds one feedback record parsed from JSON by Gson, with each property bound to its snake_case
 * key through @SerializedName, and implements Serializable so whole instances can go through Java
 * serialization.
 */
package com.valvirix.sactin.Feedback

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only read_status is a var, so it alone can change after parsing; because data class equals and
 * hashCode include it, changing it alters equality.
 */
data class FeedbackModel (
        @SerializedName("feedback_id") val feedback_id: Int,
        @SerializedName("parent_feedback") val parent_feedback: String,
        @SerializedName("read_status") var read_status: Int,
        @SerializedName("student_name") val student_name: String,
        @SerializedName("parent_name") val parent_name: String,
        @SerializedName("subject") val subject: String,
        @SerializedName("teacher_name") val teacher_name: String,
        @SerializedName("parent_photo") val parent_photo: String,
        @SerializedName("teacher_id") val teacher_id: Int,
        @SerializedName("teacher_photo") val teacher_photo: String,
        @SerializedName("student_id") val student_id: Int,
        @SerializedName("created_at") val created_at: String
): Serializable
