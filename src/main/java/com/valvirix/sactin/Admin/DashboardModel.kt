/*
 * Describes one dashboard card parsed by Gson. DasboardAdapter picks the card colour from title
 * and shows absent_total and present_total.
 */
package com.valvirix.sactin.Admin

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DashboardModel(
    @field:SerializedName(value = "title") val title: String,
    @field:SerializedName(value = "total") val total: Int,
    @field:SerializedName(value = "absent_total") val absent_total: Int,
    @field:SerializedName(value = "present_total") val present_total: Int
) : Serializable
