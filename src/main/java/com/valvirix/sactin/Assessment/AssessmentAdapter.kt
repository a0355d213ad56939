/*
 * Turns a list of assessment records into RecyclerView rows. Each row is inflated from one layout,
 * and ViewHolder looks up its four text views once. onBindViewHolder then fills those views from
 * the record at that position. A tap on a row passes that row's record to the listener given at
 * construction.
 */
package com.valvirix.sactin.Assessment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

import java.util.ArrayList

class AssessmentAdapter(
    private val mValues: ArrayList<AssessmentModel>,
    val listener: OnListClickListener
) :
    RecyclerView.Adapter<AssessmentAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it, since RecyclerView attaches rows itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_teacher_assessment, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // Subject Maths, class 10 and division A become "Maths | 10 A". The !! throws if the
        // layout has no view with that id.
        holder.textViewSubject!!.text =
            item.subject.subject_name + " | " + item.classes.class_name + " " + item.division.division_name
        holder.textViewTitle!!.text = item.vchr_assessment_title
        holder.textViewStatus!!.text = "Exam Date:" + item.date_start_date
        holder.textViewMark!!.text = "Mark: " + item.int_exam_total_mark

        holder.itemView.setOnClickListener {
            listener.onlistclicked(item)

        }
    }

    override fun getItemCount(): Int {

        return mValues.size
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTitle: TextView? = mView.findViewById(R.id.textViewTitle)
        val textViewSubject: TextView? = mView.findViewById(R.id.textViewSubject)
        val textViewStatus: TextView? = mView.findViewById(R.id.textViewStatus)
        val textViewMark: TextView? = mView.findViewById(R.id.tv_mark)

    }

    interface OnListClickListener {
        fun onlistclicked(item: AssessmentModel)
    }

}
