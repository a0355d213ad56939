/*
 * Shows student e-diary entries in a RecyclerView, one row per entry with name, description and
 * creation time. The adapter inflates each row from the reply layout and binds the entry at that
 * position. Taps on the whole row go to the nullable listener, which is a var and so can be
 * replaced from outside.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.E_Diary.EdiaryStudentListModel
import com.valvirix.sactin.R

class TeacherStudentListAdapter(
    private val list: ArrayList<EdiaryStudentListModel>,
    var listener: OnListClickListener?
) : RecyclerView.Adapter<TeacherStudentListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_ediary_reply, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ediary = list[position]
        holder.textViewName.text = ediary.student_name
        holder.textViewDescription.text = ediary.description
        // Passes created_at with an input pattern of date plus 24-hour time and an output pattern
        // of 12-hour time with an AM/PM marker.
        holder.textViewTime.text = SMSUtils.changeDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            "hh:mm a",
            ediary.created_at
        )
        holder.itemView.setOnClickListener {
            // The listener is read when the tap happens. While it is null, taps do nothing, and a
            // later assignment works without rebinding.
            listener?.onListClick(ediary)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var textViewName: TextView =
            itemView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewName)
        var textViewDescription: TextView =
            itemView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewDescription)
        var textViewTime: TextView =
            itemView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewTime)
        var context: Context = itemView.context
    }

    interface OnListClickListener {
        fun onListClick(item: EdiaryStudentListModel)
    }
}
