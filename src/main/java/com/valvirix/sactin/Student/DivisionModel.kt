/*
 * A division as Gson maps it from JSON; active_division holds another DivisionModel nested under
 * its own key.
 */
package com.valvirix.sactin.Student

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DivisionModel(
    @SerializedName("division_id")
    val division_id: Int,
    @SerializedName("division_name")
    val division_name: String,
    @SerializedName("active_division")
    val active_division: DivisionModel
) : Serializable
