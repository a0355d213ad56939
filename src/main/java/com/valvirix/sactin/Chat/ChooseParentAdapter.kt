/*
 * Lists students, each with class and parent name, for a teacher to pick, and grows as pages
 * arrive through addData. hasLoading adds one extra row after the students that shows a loading
 * layout. getItemViewType, getItemCount and onBindViewHolder all rely on that row being the last
 * position. A tap on a student row reports that student to the listener.
 */
package com.valvirix.sactin.Chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

/** Students whose parent a teacher can message, page by page, with a loading row while more may come. */
class ChooseParentAdapter(private val mListener: StudentsListTeacherChatActivity.OnListClickListener) :
    RecyclerView.Adapter<ChooseParentAdapter.ViewHolder>() {

    /**
     * When true, getItemCount reports one more than mValues; for example, 10 students give 11
     * rows, with the loading row at position 10.
     */
    private var hasLoading = false
    private val mValues = ArrayList<StudentModel>()

    fun setHasLoading(hasLoading: Boolean) {
        this.hasLoading = hasLoading
        notifyDataSetChanged()
    }

    /**
     * Type 1 occurs only at position mValues.size, which exists only while hasLoading is set.
     */
    override fun getItemViewType(position: Int) = if (position == mValues.size) 1 else 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context)
        .inflate(if (viewType == 1) R.layout.layout_loading else R.layout.list_item_choose_parent, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The loading row has no student and none of the text views to fill.
        if (holder.itemViewType == 1) return
        val item = mValues[position]
        holder.textViewStudentName!!.text = item.student_name
        // Class and division, separated by a space.
        holder.textViewClassName!!.text = "${item.class_name} ${item.division_name}"
        holder.textViewParentName!!.text = item.father_name
        holder.itemView.setOnClickListener { mListener.onListClick(item) }
    }

    override fun getItemCount() = if (hasLoading) mValues.size + 1 else mValues.size

    /**
     * Appends a page and keeps the earlier ones; clearData empties the list before a fresh load.
     */
    fun addData(listItems: ArrayList<StudentModel>) {
        mValues.addAll(listItems)
        notifyDataSetChanged()
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        // absent in the loading row
        val textViewStudentName: TextView? = mView.findViewById(R.id.textViewStudentName)
        val textViewClassName: TextView? = mView.findViewById(R.id.textViewClassName)
        val textViewParentName: TextView? = mView.findViewById(R.id.textViewParentName)
    }
}
