/*
 * Holds one online class record in the form Gson maps it from JSON, with each property's
 * SerializedName annotation giving the JSON key. Implementing Serializable lets the whole record
 * go through Java serialization.
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * itemType has no SerializedName, so Gson reads it under its own property name. Code that builds
 * this directly must pass the properties that have no default, such as the division and subject
 * ids, topic, description, class, division and subject names, and teacher user id. Omitted
 * nullable strings start as empty strings, counters and types start at 0, and is_adaptive and
 * is_published start at 1.
 */
data class OnlineClassModel(
        @SerializedName("id")
        var id: Int = 0,

        @SerializedName("vchr_online_class_code")
        var online_class_code: String? = "",

        @SerializedName("fk_int_class_division_id")
        var int_class_division_id: Int,

        @SerializedName("fk_int_teacher_subject_id")
        var int_teacher_subject_id: Int,

        @SerializedName("vchr_online_class_topic")
        var online_class_topic: String,

        @SerializedName("vchr_online_class_link")
        var online_class_link: String? = "",

        @SerializedName("date_online_class_stime")
        var online_class_stime: String? = "",

        @SerializedName("date_online_class_etime")
        var online_class_etime: String? = "",

        @SerializedName("text_online_class_description")
        var online_class_description: String?,

        @SerializedName("int_online_class_status")
        var online_class_status: Int = 0,

        @SerializedName("created_at")
        var created_at: String? = "",

        @SerializedName("updated_at")
        var updated_at: String? = "",

        @SerializedName("vchr_class_name")
        var class_name: String,

        @SerializedName("vchr_division_name")
        var division_name: String,

        @SerializedName("vchr_subject_name")
        var subject_name: String,

        @SerializedName("vchr_photo")
        var photo: String? = "",

        @SerializedName("int_userid")
        var teacher_user_id: Int,

        @SerializedName("name")
        var name: String? = "",

        @SerializedName("int_target_type")
        var target_type: Int = 0,

        @SerializedName("int_video_type")
        var video_type: Int = 0,

        @SerializedName("int_is_adaptive")
        var is_adaptive: Int = 1,

        @SerializedName("int_is_published")
        var is_published: Int = 1,

        var itemType: Int = 0) : Serializable {


}
