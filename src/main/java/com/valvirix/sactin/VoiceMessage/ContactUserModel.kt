/*
 * Holds a contact's name and mobile number, filled from JSON keys by Gson, along with a checked
 * flag that can be changed.
 */
package com.valvirix.sactin.VoiceMessage

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ContactUserModel(
    @SerializedName("user_name")
    private val user_name: String,
    @SerializedName("mobile_number")
    private val mobile_number: String,
    var ischecked: Boolean
): Serializable {

    /**
     * The name and number fields are private, so they can only be read through these getters.
     */
    fun getUser_name(): String {
        return user_name
    }

    fun getMobile_number(): String {
        return mobile_number
    }
}
