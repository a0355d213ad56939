/*
 * A class as Gson maps it from the JSON keys named in @SerializedName; Serializable lets it go
 * into bundles.
 */
package com.valvirix.sactin.Student

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ClassModel(
    @SerializedName("class_id")
    val class_id: Int,
    @SerializedName("class_name")
    val class_name: String,
    @SerializedName("class_numeric")
    val class_numeric: String?
) : Serializable
