package com.valvirix.sactin.Chat

import java.io.Serializable

/** A user's summary of one conversation, kept under chats/<user id>/<other user's id>: the other user, the student it is about,
 *  the last message and how many of them the user has not seen. */
class ChatRoomModel(
    var lastmessage: String = "",
    var message_type: Int = 0,
    var sendby: Int = 0,
    var userid: Int = 0,
    var user_name: String = "",
    var user_image: String = "",
    var user_role: Int = 0,
    var user_designation: String? = null,
    var studentid: Int? = null,
    var student_name: String? = null,
    var studentphoto: String? = null,
    var classname: String? = null,
    var division_name: String? = null,
    var subject_name: String? = null,
    var updated_at: Any? = null,
    var unseen_count: Int = 0,
    var isViewed: Boolean = false
) : Serializable {
    var status: Int = 0
}
