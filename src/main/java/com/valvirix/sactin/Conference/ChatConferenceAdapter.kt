/*
 * Keeps a class room's chat messages in a list that new messages enter at the front, and binds
 * each to a row with its sender and text. The viewer's own messages are recognised by matching
 * both id and role against the values given to the constructor.
 */
package com.valvirix.sactin.Conference

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Conference.Data.MessageModel
import com.valvirix.sactin.R

/** A class room's chat, newest first; the user's own messages are shown as theirs. */
class ChatConferenceAdapter(private val userId: Int, private val userRole: Int) :
    RecyclerView.Adapter<ChatConferenceAdapter.ViewHolder>() {

    val messages = ArrayList<MessageModel>()

    fun addMessage(message: MessageModel) {
        // Index 0 is the newest, so notifyItemInserted(0) only shifts the other rows down instead
        // of redrawing the list.
        messages.add(0, message)
        notifyItemInserted(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_conference_chat, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = messages[position]
        // Both id and role must equal the viewer's: e.g. id 7 with role 3 shows as "Me" only for a
        // viewer of id 7 and role 3.
        holder.textViewName.text = if (message.id == userId && message.role == userRole) "Me" else message.name
        holder.textViewMessage.text = message.msg
    }

    override fun getItemCount(): Int = messages.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewMessage: TextView = mView.findViewById(R.id.textViewMessage)
    }
}
