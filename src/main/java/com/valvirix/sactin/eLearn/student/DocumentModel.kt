/*
 * Serializable, Gson-mapped study material attached to an online class, with a material name, an
 * optional link and an optional description.
 */
package com.valvirix.sactin.eLearn.student

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DocumentModel(
        @SerializedName("id") var id: Int = 0,
        @SerializedName(value = "fk_int_online_class_id") var online_class_id: String,
        @SerializedName(value = "vchr_study_material") var material: String,
        @SerializedName(value = "text_material_link") var material_link: String?,
        @SerializedName(value = "text_material_description") var text_book_description: String?
) : Serializable
