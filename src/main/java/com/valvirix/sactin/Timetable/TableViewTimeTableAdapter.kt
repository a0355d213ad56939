/*
 * Shows a timetable as RecyclerView rows, one row per outer list entry, with each inner
 * TimeTableModel becoming a subject label in that row. Binding clears the row's container,
 * inflates one label per subject with a capitalised name and a subject-specific colour, then sets
 * an alternating background. The row's subject list is kept as the view's tag, and a row click
 * passes its position to the optional listener.
 */
package com.valvirix.sactin.Timetable

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.R

class TableViewTimeTableAdapter(
    private val mValues: ArrayList<ArrayList<TimeTableModel>>,
    private val mListener: TableViewTimeTableFragment.OnListClickListener?
) :
    RecyclerView.Adapter<TableViewTimeTableAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_timetable_table, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // Recycled holders still hold the previous row's labels, so they are removed first;
        // otherwise subjects would pile up across bindings.
        holder.layout_subjects.removeAllViews()

        item.forEach {
            val _view = LayoutInflater.from(holder.context).inflate(
                com.valvirix.sactin.R.layout.list_item_timetable_subject,
                holder.layout_subjects,
                false
            )
            _view.findViewById<TextView>(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewSubject).apply {
                text = SMSUtils.CapitaliseFirst(it.subject_name)
                setTextColor(
                    ContextCompat.getColor(
                        holder.context,
                        SubjectUtils.getSubjectColor(it.subject_name)
                    )
                )
            }
            holder.layout_subjects.addView(_view)
        }


        // Even positions get white and odd ones blue-grey, e.g. 0 white, 1 blue-grey, 2 white.
        if (holder.adapterPosition % 2 == 0)
            holder.itemView.setBackgroundColor(holder.context.resources.getColor(R.color.white))
        else
            holder.itemView.setBackgroundColor(holder.context.resources.getColor(R.color.blue_grey))

        with(holder.itemView) {
            tag = item
            setOnClickListener {
                // The position is read when the click happens, so the listener gets the holder's
                // current adapter position, not the one from binding.
                mListener?.onListClick(holder.adapterPosition)
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val layout_subjects: LinearLayout = mView.findViewById(R.id.layout_subjects)
        val context: Context = itemView.context
    }
}
