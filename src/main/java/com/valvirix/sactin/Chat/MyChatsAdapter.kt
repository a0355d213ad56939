/*
 * Shows the user's chat room summaries, each with the other user's name, the last message and an
 * unseen-count badge, and reports a tapped room to the listener. It reads the list it was given,
 * so the caller's later changes to that list appear after a notify.
 */
package com.valvirix.sactin.Chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R

/** The user's chat rooms: who, the last message and how many are unseen. */
class MyChatsAdapter(
    private val mValues: ArrayList<ChatRoomModel>,
    private val mListener: ChatsFragment.OnListClickListener
) : RecyclerView.Adapter<MyChatsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_chat, parent, false))

    /**
     * Each row binds the item at its position in the caller's list.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.user_name
        holder.textViewMessage.text = item.lastmessage
        holder.textViewCount.text = item.unseen_count.toString()
        // The badge is hidden at zero, so only rooms with unseen messages show a number.
        holder.textViewCount.visibility = if (item.unseen_count > 0) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { mListener.onListClick(item) }
    }

    override fun getItemCount() = mValues.size

    class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewMessage: TextView = mView.findViewById(R.id.textViewMessage)
        val textViewCount: TextView = mView.findViewById(R.id.textViewCount)
    }
}
