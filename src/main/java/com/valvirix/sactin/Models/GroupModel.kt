/*
 * Holds one group record that Gson fills from JSON keys differing from the property names, such as
 * vchr_group_title into title, and implements Serializable.
 */
package com.valvirix.sactin.Models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GroupModel(

    @SerializedName("id") val id: Int,
    @SerializedName("vchr_group_title") val title: String,
    @SerializedName("int_is_published") val is_published: Int,
    @SerializedName("vchr_group_notes") val notes: String,
    @SerializedName("int_group_management_status") val status: Int,
    @SerializedName("created_at") val mark: String
) : Serializable
