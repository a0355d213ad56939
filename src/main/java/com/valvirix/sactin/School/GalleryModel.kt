/*
 * Holds one gallery image string, which Gson fills from the vchr_app_image key.
 */
package com.valvirix.sactin.School

import com.google.gson.annotations.SerializedName

data class GalleryModel(
    @SerializedName("vchr_app_image")
    val image: String
)
