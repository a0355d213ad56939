package com.valvirix.sactin.Chat

/** A user as the chat database keeps it, with the `_online` presence flag. */
class UserDetailsModel(
    var user_id: Int = 0,
    var user_role: Int = 0,
    var user_designation: String? = null,
    var user_name: String = "",
    var user_image: String = "",
    private var _online: Boolean = false
) {
    fun set_online(online: Boolean) {
        _online = online
    }
}
