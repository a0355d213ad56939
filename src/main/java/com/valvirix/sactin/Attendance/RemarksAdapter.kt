/*
 * Lists student remarks, with each row showing the day number and the short month name from the
 * remark's date, followed by the remark text. Rows are inflated in onCreateViewHolder, their text
 * views are looked up once in ViewHolder, and onBindViewHolder fills them for each position.
 */
package com.valvirix.sactin.Attendance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

class RemarksAdapter(private val mValues: List<RemarksModel>)
    : RecyclerView.Adapter<RemarksAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_student_remark, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        // Dates are parsed as dd-MM-yyyy. For example, day 05 of month 03 gives "05" here and an
        // abbreviated month such as "Mar" below.
        holder.textViewDay.text = SMSUtils.changeDateFormat("dd-MM-yyyy", "dd", item.date)
        holder.textViewMonth.text = SMSUtils.changeDateFormat("dd-MM-yyyy", "MMM", item.date)
        holder.textViewRemarks.text = item.remark

    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewDay: TextView = mView.findViewById(R.id.textViewDay)
        val textViewMonth: TextView = mView.findViewById(R.id.textViewMonth)
        val textViewRemarks: TextView = mView.findViewById(R.id.textViewRemarks)


    }
}
