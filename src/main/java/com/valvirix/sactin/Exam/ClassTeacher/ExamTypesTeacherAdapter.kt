/*
 * Shows a list of exam types, with a title and description on each row, and passes the tapped exam
 * type to an optional listener. Each bound row stores its item as the view tag and gets a new
 * click handler that captures that item.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Exam.ExamTypeModel
import com.valvirix.sactin.Exam.OnExamTypeListClickListener
import com.valvirix.sactin.R

class ExamTypesTeacherAdapter(private val mValues: List<ExamTypeModel>, private val mListener: OnExamTypeListClickListener?) : RecyclerView.Adapter<ExamTypesTeacherAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_exam_type, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewTitle.text = item.vchr_exam_title
        holder.textViewDescription.text = item.longtext_description
        holder.itemView.tag = item
        // The null check runs at click time, so with a null listener taps do nothing.
        holder.itemView.setOnClickListener { v: View? ->
            if (null != mListener) {
                mListener.onListClick(item)
            }
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Both text views are looked up once per holder, so binding only sets text.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTitle: TextView = mView.findViewById(R.id.textViewTitle)
        val textViewDescription: TextView = mView.findViewById(R.id.textViewDescription)
    }
}
