/*
 * Shows a subject's marks per student in a RecyclerView, with rows ordered by roll number. The
 * constructor sorts the list once, and each bind fills in the roll number, the name and the mark.
 * Each row also gets a remark icon whose tint shows whether the student has remarks. Taps on a row
 * and taps on the icon both go to the optional listener; when it is null, taps do nothing.
 */
package com.valvirix.sactin.Exam.Teacher

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R

class ViewSubjectMarksAdapter(
        mValues: List<MarksModel>,
        private val mListener: ViewSubjectMarkFragment.OnListClickListener?
) : RecyclerView.Adapter<ViewSubjectMarksAdapter.ViewHolder>() {

    /**
     * Holds a new sorted copy, so row positions follow roll number order, not the caller's list
     * order; students with the same roll number keep their input order.
     */
    private var mValues: List<MarksModel> = mValues.sortedBy { it.roll_number }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_student_marks_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = mValues[position]
        holder.textViewRollNumber.text = item.roll_number.toString()
        holder.textViewStudentName.text = item.student_name

        // A null or empty mark shows as "-" so the column never looks blank.
        if (item.mark.isNullOrEmpty()) {
            holder.textViewMark.text = "-"
        } else {
            holder.textViewMark.text = item.mark
        }

        with(holder.itemView) {
            // The tag holds the bound item, so other code can read the row's model from the view
            // alone.
            tag = item
            setOnClickListener { mListener?.onListClick(item) }
        }

        // Grey (textLight) means there are no remarks yet and blue means there are; the tint is
        // set on every bind because recycled holders keep the previous row's filter.
        if (item.text_remarks.isNullOrEmpty()) {
            holder.imageViewRemark.setColorFilter(ContextCompat.getColor(holder.context, R.color.textLight), PorterDuff.Mode.SRC_IN)
        } else {
            holder.imageViewRemark.setColorFilter(ContextCompat.getColor(holder.context, R.color.blue), PorterDuff.Mode.SRC_IN)
        }

        // The position is read when the tap happens rather than captured at bind time, so the item
        // and index reflect the row's current place in the adapter.
        holder.imageViewRemark.setOnClickListener { mListener?.onRemarkClick(mValues[holder.adapterPosition], holder.adapterPosition) }

    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        //Views
        val textViewRollNumber: TextView = mView.findViewById(R.id.textViewRollNumber)
        val textViewStudentName: TextView = mView.findViewById(R.id.textViewStudentName)
        val textViewMark: TextView = mView.findViewById(R.id.textViewMark)
        val imageViewRemark: ImageView = mView.findViewById(R.id.imageViewRemark)

        //Other
        val context: Context = mView.context
    }
}
