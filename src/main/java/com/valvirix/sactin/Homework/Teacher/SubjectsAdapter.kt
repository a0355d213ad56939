/*
 * Shows the teacher's subjects as rows of the shared homework row layout, each with the subject
 * name, a "class division" line and a subject-specific icon and background. The RecyclerView gets
 * rows from onCreateViewHolder and onBindViewHolder fills them from mValues. A tap hands the bound
 * SubjectModel to the ChooseSubjectsActivity listener.
 */
package com.valvirix.sactin.Homework.Teacher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

/** The teacher's subjects, each with its class and division; a tap goes to [mListener]. */
class SubjectsAdapter(private val mValues: ArrayList<SubjectModel>, private val mListener: ChooseSubjectsActivity.OnListClickListener) :
    RecyclerView.Adapter<SubjectsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_homework, parent, false))

    /**
     * Looks each view up by id on every bind, because ViewHolder keeps no references; SubjectUtils
     * picks both the icon and its background from subject_name.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.itemView.findViewById<TextView>(R.id.textViewSubject).text = item.subject_name
        holder.itemView.findViewById<TextView>(R.id.textViewClass).text = "${item.class_name} ${item.division_name}"
        holder.itemView.findViewById<ImageView>(R.id.imageViewIcon).apply {
            setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(item.subject_name))
            setImageResource(SubjectUtils.getSubjectIconResource(item.subject_name))
        }
        // The listener captures this position's item, so when a recycled row is rebound, the new
        // subject replaces the old one.
        holder.itemView.setOnClickListener { mListener.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
