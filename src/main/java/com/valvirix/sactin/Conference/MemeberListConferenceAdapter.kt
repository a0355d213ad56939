/*
 * Keeps a class room's members in the order they join, adds and removes rows as streams come and
 * go, and hands a tapped member to the listener.
 */
package com.valvirix.sactin.Conference

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

/** The members of a class room (their streams); a tap goes to the listener. */
class MemeberListConferenceAdapter(private val mListener: OnListClickListener) :
    RecyclerView.Adapter<MemeberListConferenceAdapter.ViewHolder>() {

    val members = ArrayList<ConferenceMemberModel>()

    interface OnListClickListener {
        fun onListClick(member: ConferenceMemberModel)
    }

    fun addMemeber(member: ConferenceMemberModel) {
        members.add(member)
        // The new member is appended, so its row is at the last index, size - 1.
        notifyItemInserted(members.size - 1)
    }

    fun removeMember(streamId: String) {
        // Members are matched by stream id; an unknown id leaves the list untouched.
        val position = members.indexOfFirst { it.stream_id == streamId }
        if (position < 0) return
        members.removeAt(position)
        // Removing only that one row lets the rows below animate up instead of rebinding the whole
        // list.
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_conference_member, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val member = members[position]
        holder.textViewName.text = member.name
        // Set again on each bind, so a tap always reports the member this row currently shows.
        holder.itemView.setOnClickListener { mListener.onListClick(member) }
    }

    override fun getItemCount(): Int = members.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
    }
}
