/*
 * Binds a list of HomeWorkModel items to rows inflated from list_item_student_homework. Each row
 * shows the subject name and the homework date, converted by SMSUtils from yyyy-MM-dd to dd MMM,
 * yyyy (for example 2021-03-05 becomes 05 Mar, 2021). SubjectUtils picks the row's icon and
 * background from the same subject name. A tap on a row is passed to the optional
 * OnListClickListener.
 */
package com.valvirix.sactin.Homework.Student

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.R

/**
 * Rows are read from mValues by position, so the list must not change unless the adapter is
 * notified. When mListener is null, taps do nothing.
 */
class HomeWorkStudentAdapter(private val mValues: List<HomeWorkModel>, private val mListener: StudentHomeworksFragment.OnListClickListener?) : RecyclerView.Adapter<HomeWorkStudentAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_student_homework, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = mValues[position]
        holder.textViewSubject.text = item.subject_name
        holder.textViewTime.text = SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", item.homework_date);
        holder.itemView.tag = item
        // adapterPosition is read when the tap happens, not when the row is bound, so it follows
        // later moves. It can be RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(View.OnClickListener { mListener?.onListClick(item, holder.adapterPosition) })

        holder.imageViewIcon.setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(item.subject_name))
        holder.imageViewIcon.setImageResource(SubjectUtils.getSubjectIconResource(item.subject_name))
    }

    override fun getItemCount(): Int {
        return mValues.size
    }


    /**
     * Finds the row's views once per holder, so binding only has to assign values.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewSubject: TextView
        val textViewTime: TextView
        val imageViewIcon: ImageView
        val context: Context

        init {
            context = itemView.context
            textViewSubject = mView.findViewById(R.id.textViewSubject)
            textViewTime = mView.findViewById(R.id.textViewTime)
            imageViewIcon = mView.findViewById(R.id.imageViewIcon)
        }
    }
}
