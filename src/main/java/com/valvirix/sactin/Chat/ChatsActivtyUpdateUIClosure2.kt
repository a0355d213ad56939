package com.valvirix.sactin.Chat

import android.view.View
import android.widget.EditText
import com.valvirix.sactin.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.ServerValue
import com.google.firebase.database.Transaction

internal class ChatsActivtyUpdateUIClosure2(
    private val activity: ChatsActivty,
    internal val receiverReference: DatabaseReference
) : View.OnClickListener {

    override fun onClick(view: View) {
        val editText: EditText = activity.findViewById<EditText>(R.id.messageArea)
        val messageText: String = editText.text.toString()

        if (messageText != "") {
            val senderUid = activity.mSender.user_id
            val receiverUid = activity.mReceiver.user_id

            val chatmodel = ChatModel(
                messageText,
                1,
                senderUid,
                receiverUid,
                "",
                ServerValue.TIMESTAMP
            )

            val chatroomSender = ChatRoomModel(
                chatmodel.message,
                chatmodel.message_type,
                chatmodel.senderId,
                activity.mSender.user_id,
                activity.mSender.user_name,
                activity.mSender.user_image,
                activity.mSender.user_role,
                activity.mSender.user_designation,
                activity.studentid,
                activity.student_name,
                activity.studentphoto,
                activity.classname,
                activity.division_name,
                activity.subject_name,
                ServerValue.TIMESTAMP,
                1,
                false
            )

            val chatroomReceiver = ChatRoomModel(
                chatmodel.message,
                chatmodel.message_type,
                chatmodel.senderId,
                chatmodel.receiverId,
                activity.mReceiver.user_name,
                activity.mReceiver.user_image,
                activity.mReceiver.user_role,
                activity.mReceiver.user_designation,
                activity.studentid,
                activity.student_name,
                activity.studentphoto,
                activity.classname,
                activity.division_name,
                activity.subject_name,
                ServerValue.TIMESTAMP,
                0,
                true
            )

            receiverReference.runTransaction(object : Transaction.Handler {
                override fun onComplete(
                    error: DatabaseError?,
                    committed: Boolean,
                    currentData: DataSnapshot?
                ) {

                }

                override fun doTransaction(currentData: MutableData): Transaction.Result {

                    val p = currentData.getValue(ChatRoomModel::class.java)
                        ?: run {
                            chatroomSender.unseen_count = 1
                            currentData.value = chatroomSender
                            return Transaction.success(currentData)
                        }
                    p.unseen_count = p.unseen_count + 1
                    p.lastmessage = chatroomSender.lastmessage
                    p.message_type = chatroomSender.message_type
                    p.sendby = chatroomSender.sendby
                    p.userid = chatroomSender.userid
                    p.updated_at = chatroomSender.updated_at
                    p.isViewed = chatroomSender.isViewed
                    p.status = chatroomSender.status

                    currentData.value = p

                    return Transaction.success(currentData)
                }
            })
            activity.chatroomref!!.push().setValue(chatmodel)
            activity.senderref!!.setValue(chatroomReceiver)

            editText.setText("")
        }
    }
}
