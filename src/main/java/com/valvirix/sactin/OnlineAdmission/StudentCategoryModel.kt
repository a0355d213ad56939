/*
 * Holds one student category record, mapped from JSON by Gson through the serialized names and
 * made Serializable so it can travel in Android intents or bundles.
 */
package com.valvirix.sactin.OnlineAdmission

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class StudentCategoryModel(
    @SerializedName("id") var id: Int,
    @SerializedName("vchr_student_category_name") var vchr_student_category_name: String,
    @SerializedName("int_student_category_status") var int_student_category_status: Int,
    @SerializedName("deleted_at") var deleted_at: String?,
    @SerializedName("created_at") var created_at: String,
    @SerializedName("updated_at") var updated_at: String
) : Serializable
