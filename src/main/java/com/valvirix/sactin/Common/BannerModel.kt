/*
 * One banner, whose image Gson fills from the JSON field banner_image.
 */
package com.valvirix.sactin.Common

import com.google.gson.annotations.SerializedName

data class BannerModel(

        @SerializedName("banner_image")
        val banner_image: String
)
