/*
 * Describes one live-class viewer and their stream state; since every parameter has a default,
 * Kotlin also generates a no-argument constructor, and the var fields can be updated in place.
 */
package com.valvirix.sactin.LiveClass

data class OnlineViewersModel(
        val user_id: Int = 0,
        val user_role: Int = 0,
        val user_designation: String? = "",
        var user_name: String = "",
        var user_image: String = "",
        var classname: String = "",
        var is_online: Boolean = false,
        var webrtc_stream: String = "",
        var status: Int =0
)
