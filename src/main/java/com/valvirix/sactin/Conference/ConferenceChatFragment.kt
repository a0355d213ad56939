/*
 * Shows the conference chat: the send button wraps the trimmed input in a MessageModel and passes
 * it to ClassRoomActivity.conferenceManager, and setUpChatAdapter puts a fresh
 * ChatConferenceAdapter into the shared ClassRoomActivity.chatAdapter field. addMessage adds
 * incoming messages to that adapter. It then either jumps to the top or counts the message as
 * unseen. The scroll listener and addMessage share allow_autoscroll and new_msges. addMessage
 * calls requireView, so it needs the fragment's view to exist.
 */
package com.valvirix.sactin.Conference

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Conference.Data.DataChannelEvent
import com.valvirix.sactin.Conference.Data.MessageModel
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ConferenceChatFragment : Fragment() {

    /**
     * The scroll listener sets this to true only while position 0 is the first visible item, and
     * to false after any scroll that leaves it out of view.
     */
    var allow_autoscroll = true
    /**
     * Counts messages that arrived while the user was scrolled away. It goes back to 0, and the
     * banner is hidden, once position 0 is visible again.
     */
    var new_msges = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_conference_chat_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<FloatingActionButton>(R.id.fabSend).setOnClickListener {

            val message = requireView().findViewById<EditText>(R.id.messageArea).text.toString().trim()
            // Input of only spaces trims to empty, so nothing is sent and the field keeps its
            // text.
            if(message.isNotEmpty())
            {
                val messageModel = MessageModel(ClassRoomActivity.user_id, ClassRoomActivity.user_role, ClassRoomActivity.username, ClassRoomActivity.user_image, ClassRoomActivity.streamId, message, DataChannelEvent.TEXT_MESSAGE, System.currentTimeMillis())
                // If conferenceManager is null, nothing is sent, but the field below is still
                // cleared.
                ClassRoomActivity.conferenceManager?.sendMessage(messageModel)
                requireView().findViewById<EditText>(R.id.messageArea).setText("")
            }
        }

        setUpChatAdapter()
    }

    fun setUpChatAdapter() {

        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).layoutManager = layoutManager
        // Each setup makes a new adapter and overwrites the shared reference that addMessage
        // writes into.
        ClassRoomActivity.chatAdapter =  ChatConferenceAdapter(ClassRoomActivity.user_id, ClassRoomActivity.user_role)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).adapter = ClassRoomActivity.chatAdapter

        requireView().findViewById<RecyclerView>(R.id.recyclerViewChat).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Autoscroll only while the newest message (position 0) is in view
                if(layoutManager.findFirstVisibleItemPosition() == 0)
                {
                    allow_autoscroll = true
                    requireView().findViewById<TextView>(R.id.textViewNewMessages)?.visibility = View.GONE
                    new_msges = 0
                }
                else
                    allow_autoscroll = false

            }
        })
    }

    fun addMessage(message: MessageModel)
    {
        ClassRoomActivity.chatAdapter?.addMessage(message)

        // The user's own messages, where id equals user_id, always scroll to position 0, even when
        // the user has scrolled away.
        if(message.id == ClassRoomActivity.user_id || allow_autoscroll)
        {
            requireView().findViewById<RecyclerView>(R.id.recyclerViewChat)?.scrollToPosition(0)
        }
        else {
            // Example: three messages from others arrive while scrolled away, so new_msges goes 1,
            // 2, 3 and the banner reads "3 Messages".
            new_msges += 1

            requireView().findViewById<TextView>(R.id.textViewNewMessages)?.text = "$new_msges Messages"

            requireView().findViewById<TextView>(R.id.textViewNewMessages)?.visibility = View.VISIBLE

        }
    }

    companion object {
        fun newInstance(): ConferenceChatFragment = ConferenceChatFragment()
    }
}
