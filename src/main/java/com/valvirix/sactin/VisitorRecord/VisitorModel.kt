/*
 * One visitor record, read from JSON by Gson; the nullable fields may be absent. Being
 * Serializable lets it travel in the bundle to DetailFragment.
 */
package com.valvirix.sactin.VisitorRecord

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VisitorModel(
    @SerializedName("visitor_name") val visitor_name: String,
    @SerializedName("in_time") val in_time: String,
    @SerializedName("out_time") val out_time: String?,
    @SerializedName("entry_date") val entry_date: String,
    @SerializedName("email") val email: String?,
    @SerializedName("visitor_mobile") val visitor_mobile: String,
    @SerializedName("source") val source: String?,
    @SerializedName("purpose") val purpose: String,
    @SerializedName("visitor_photo") val visitor_photo: String?,
    @SerializedName("id_proof") val id_proof: String?
) : Serializable
