package com.valvirix.sactin.Chat

/** A message of a conversation, as the chat database keeps it; [timestamp] is written as ServerValue.TIMESTAMP. */
class ChatModel(
    var message: String = "",
    var message_type: Int = 0,
    var senderId: Int = 0,
    var receiverId: Int = 0,
    var url: String = "",
    var timestamp: Any? = null
)
