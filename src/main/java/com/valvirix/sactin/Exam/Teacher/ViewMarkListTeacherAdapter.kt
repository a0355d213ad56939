/*
 * Shows a scrolling list of MarksModel records that grows in pages, with an optional spinner row
 * at the end. Callers append pages with addData, reset with clearData and turn the trailing row on
 * or off with hasLoading. getItemCount and getItemViewType agree on one extra position at index
 * mValues.size when hasLoading is set. Tapping a mark row passes its MarksModel to the listener.
 */
package com.valvirix.sactin.Exam.Teacher

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R

class ViewMarkListTeacherAdapter(private val mListener: ViewMarklistTeacherFragment.OnListClickListener?) : RecyclerView.Adapter<ViewMarkListTeacherAdapter.ViewHolder>() {

    private val mValues: ArrayList<MarksModel> = ArrayList<MarksModel>()
    /**
     * When true, the list gains one extra position after the data for the loading row; changing it
     * does not notify the adapter by itself.
     */
    var hasLoading : Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == 1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
            return ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_teacher_mark, parent, false)
            return ViewHolder(view)
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Loading rows (type 1) bind nothing, and their layout may not contain these text views,
        // which is why the holder fields are nullable.
        if (holder.itemViewType == 2) {
            val item = mValues.get(position)
            holder.textViewExamType!!.setText(item.exam_name)
            holder.textViewSubject!!.setText(item.subject_name)
            holder.textViewTime!!.setText(SMSUtils.getTimeAgo("yyyy-MM-dd HH:mm:ss", item.created_at))

            with(holder.itemView) {
                // The row view keeps its MarksModel as its tag, and the click listener passes that
                // same item out.
                tag = item
                setOnClickListener {
                    mListener?.onListClick(item)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        if (hasLoading)
            return mValues.size + 1
        else
            return mValues.size
    }

    // 1 = loading row after the last item, 2 = mark row
    override fun getItemViewType(position: Int): Int {
        // Example: with five items and hasLoading set, positions 0–4 are mark rows (type 2) and
        // position 5 is the loading row (type 1).
        if (mValues.size == position && hasLoading)
            return 1
        else
            return 2
    }

    /**
     * Counts only data items, without the loading row that getItemCount may add.
     */
    fun getCount(): Int {
        return mValues.size
    }

    fun addData(listItems: ArrayList<MarksModel>) {
        val size = mValues.size
        mValues.addAll(listItems)
        // The range starts at the first newly added index, for example index 3 when three items
        // were already present.
        notifyItemRangeChanged(size, mValues.size)

    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewExamType: TextView? = mView.findViewById<TextView>(R.id.textViewExamType)
        val textViewSubject: TextView? = mView.findViewById<TextView>(R.id.textViewSubject)
        val textViewTime: TextView? = mView.findViewById<TextView>(R.id.textViewTime)
        val context: Context = itemView.getContext()

    }
}
