/*
 * Shows AssessmentModel entries in a RecyclerView, one inflated row per entry. ViewHolder looks up
 * the row's four TextViews once, and onBindViewHolder fills them from the item at that position,
 * formatting the start and end dates through SMSUtils. Each row keeps its item as the view tag and
 * passes clicks to the optional OnListClickListener.
 */
package com.valvirix.sactin.Assessment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.ArrayList

class StudentAssessmentListAdapter(
    private var mValues: ArrayList<AssessmentModel>,
    private val mListener: OnListClickListener?
) : RecyclerView.Adapter<StudentAssessmentListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_student_assessment_upgraded, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // A null title sets the text to null instead of formatting it; the subject name is
        // capitalised with no such check.
        holder.textViewTitle.text = item.vchr_assessment_title?.let { SMSUtils.CapitaliseFirst(it) }
        holder.textViewSubject.text = item.subject.subject_name.let { SMSUtils.CapitaliseFirst(it) }
        holder.textViewStatus.text =
            SMSUtils.changeDateFormat("yyyy-MM-dd HH:ss:mm", "dd MMM yyyy", item.date_start_date)

        // Joins the formatted start and end values with " - ", so each half shows whatever
        // changeDateFormat returns for its date.
        holder.textViewTime.text = SMSUtils.changeDateFormat(
            "yyyy-MM-dd HH:ss:mm",
            "hh:ss a",
            item.date_start_date
        ) + " - " + SMSUtils.changeDateFormat(
            "yyyy-MM-dd HH:ss:mm",
            "hh:ss a",
            item.date_end_date
        )

        with(holder.itemView) {
            tag = item
            // With no listener, rows still take clicks but nothing happens.
            setOnClickListener { mListener?.onListClick(item) }
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val context: Context = itemView.context

        val textViewTitle: TextView = mView.findViewById(R.id.textViewTitle)
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val textViewStatus: TextView = mView.findViewById(R.id.textViewStatus)
        val textViewTime: TextView = mView.findViewById(R.id.textViewTime)

    }

    interface OnListClickListener {
        fun onListClick(item: AssessmentModel)
    }
}
