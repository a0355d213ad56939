/*
 * Carries one update record that Gson fills from JSON, matching keys by the SerializedName strings
 * rather than by property names.
 */
package com.valvirix.sactin.Common

import com.google.gson.annotations.SerializedName

/**
 * Renaming a property is harmless, but changing an annotation string stops Gson from reading that
 * key.
 */
data class UpdateModel(

        @SerializedName("id")
        val class_numeric: Int,

        @SerializedName("int_android_version_code")
        val android_version_code: Int,

        @SerializedName("text_android_version_changelog")
        val android_version_changelog: String,

        @SerializedName("int_android_version_status")
        val android_version_status: Int
)
