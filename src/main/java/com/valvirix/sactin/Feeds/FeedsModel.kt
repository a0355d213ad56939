/*
 * Holds one feed post as decoded from JSON by Gson, which maps each snake_case server key named in
 * @SerializedName onto its Kotlin property. The nullable properties are the ones this model lets
 * be absent or null. The var properties (publish status, view, like and comment counts, like
 * status and id, and live status) can be changed in place on an existing instance.
 */
package com.valvirix.sactin.Feeds

import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Student.StudentModel
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implements Serializable, so an instance can be written as a Java object stream; writing it also
 * needs the nested user and student values to be serializable at runtime.
 */
data class FeedsModel(
    @SerializedName("id") val id: Int,
    @SerializedName("fk_int_user_id") val user_id: Int,
    @SerializedName("fk_int_student_id") val student_id: Int,
    @SerializedName("fk_int_class_id") val class_id: Int?,
    @SerializedName("fk_int_division_id") val division_id: Int?,
    @SerializedName("vchr_photo") val photo: String?,
    @SerializedName("vchr_feed_image_path") val image_path: String?,
    @SerializedName("vchr_feed_video_path") val video_path: String?,
    @SerializedName("vchr_feed_content") val content: String?,
    @SerializedName("vchr_feed_live_stream") val live_stream: String?,
    @SerializedName("int_feed_source_type") val source_type: Int,
    @SerializedName("int_feed_publish_type") val publish_type: Int,
    @SerializedName("int_published_status") var publish_status: Int,
    @SerializedName("int_feed_width") val feed_width: Int,
    @SerializedName("int_feed_height") val feed_height: Int,
    @SerializedName("int_feed_view_count") var feed_view_count: Int,
    @SerializedName("int_feed_like_count") var feed_like_count: Int,
    @SerializedName("int_feed_comment_count") var feed_comment_count: Int,
    @SerializedName("created_at") val created_at: String,

    @SerializedName("user") val user: SharedPrefManager.User,
    @SerializedName("student") val student: StudentModel?,
    @SerializedName("like_status") var like_status: Int?,
    @SerializedName("like_id") var like_id: Int?,
    @SerializedName("int_live_status") var live_status: Int?
):Serializable
