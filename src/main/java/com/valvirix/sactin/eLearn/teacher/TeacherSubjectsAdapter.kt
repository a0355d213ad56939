/*
 * Shows a teacher's subjects as list rows, each with a capitalised subject name, a class and
 * division label, a subject icon and a background drawable. The constructor sorts the given list
 * in place, so the caller's list is reordered too. Each ViewHolder looks up its views once, and
 * onBindViewHolder fills them from the item at that position.
 */
package com.valvirix.sactin.eLearn.teacher

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

class TeacherSubjectsAdapter(private var mValues: ArrayList<SubjectModel>, private val mListener: OnListClickListener?) : RecyclerView.Adapter<TeacherSubjectsAdapter.ViewHolder>() {

    init {
        // Sorts by class_id first, then id within a class: items (class 2, id 1) and (class 1, id
        // 5) end up with class 1 first. The sort runs only once, so items added to the list later
        // are not re-sorted.
        mValues.sortWith(compareBy<SubjectModel>({ it.class_id }, { it.id }))
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_teacher_subject, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewSubject.text = SMSUtils.CapitaliseFirst(item.subject_name)
        holder.textViewClass.text = item.class_name + " " + item.division_name
        holder.layout_container.setBackgroundResource(SMSUtils.getRandomRoundedBackgroundDrawable())
        holder.imageViewIcon.setImageResource(SubjectUtils.getSubjectIconResource(item.subject_name))
        holder.itemView.tag = item
        // Each bind replaces the click lambda, so a recycled row reports its current item. Taps do
        // nothing when no listener was given.
        holder.itemView.setOnClickListener { if (mListener != null) mListener.onListClick(item) }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    interface OnListClickListener {
        fun onListClick(item: SubjectModel)
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewSubject: TextView = itemView.findViewById(R.id.textViewSubject)
        val textViewClass: TextView = itemView.findViewById(R.id.textViewClass)
        val imageViewIcon: ImageView = itemView.findViewById(R.id.imageViewIcon)
        val layout_container: ConstraintLayout = itemView.findViewById(R.id.layout_container)
        val context: Context

        init {
            this.context = itemView.context
        }
    }

}
