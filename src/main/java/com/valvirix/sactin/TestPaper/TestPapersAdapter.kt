/*
 * Shows test papers in a RecyclerView, with an optional loading row after the last item. Items are
 * appended in batches through addData and wiped by clearData. The hasLoading flag adds or removes
 * one extra position at the end. getItemViewType gives that position type 1 and every other
 * position type 2, and onCreateViewHolder and onBindViewHolder use the type to pick the layout and
 * decide whether to fill it. Tapping a test paper row passes its model to the listener, if one was
 * given.
 */
package com.valvirix.sactin.TestPaper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.R

class TestPapersAdapter (private val mListener: OnListClickListener?) : RecyclerView.Adapter<TestPapersAdapter.ViewHolder>() {
    var hasLoading = false
        set(loading) { // the loading row after the last item comes and goes with it
            if (field == loading) return
            field = loading
            // Both calls use mValues.size because the loading row sits just past the last item;
            // with 10 items it is at position 10.
            if (loading) notifyItemInserted(mValues.size) else notifyItemRemoved(mValues.size)
        }
    interface OnListClickListener {
        fun onListClick(item: TestPaperModel)
    }
    private val mValues: ArrayList<TestPaperModel> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = if (viewType == 1) {
            LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_test_paper, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Loading rows (type 1) need no binding, and only type 2 positions index into mValues, so
        // position is a valid index here.
        if (holder.itemViewType == 2) {
            val item = mValues.get(position)
            holder.textViewSubject.text=item.subject_name
            holder.textViewClass.text=item.class_name+" "+item.division_name
            // The same date fills two views: the day number here and the "month, year" text on the
            // next line.
            holder.textViewDay.text=SMSUtils.changeDateFormat("yyyy-MM-dd","dd",item.testpaper_date)
            holder.textViewMonthYear.text=SMSUtils.changeDateFormat("yyyy-MM-dd","MMM, yyyy",item.testpaper_date)
            holder.textViewDescription.text=item.testpaper_description
            holder.layout_date.setBackgroundResource(SubjectUtils.getTestPaperBackgroundResourse(item.subject_name))
            with(holder.itemView) {
                // The bound model is kept as the row's tag and also captured by the click lambda.
                tag = item
                setOnClickListener { mListener?.onListClick(item) }
            }
        }
    }

    override fun getItemCount(): Int {
        // Adds one position for the loading row when it is shown.
        return if (hasLoading) mValues.size + 1 else mValues.size
    }

    // 1: loading row after the last item, 2: test paper row
    override fun getItemViewType(position: Int): Int {
        // Matches only the slot after the last item, and only while hasLoading is true.
        if (mValues.size == position && hasLoading) {
            return 1
        }
        return 2
    }

    /**
     * Each view is looked up once per holder. For a loading layout these lookups find nothing, but
     * binding never reads them for type 1.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewSubject=mView.findViewById<TextView>(R.id.textViewSubject)
        val textViewClass=mView.findViewById<TextView>(R.id.textViewClass)
        val textViewDescription=mView.findViewById<TextView>(R.id.textViewDescription)
        val textViewDay=mView.findViewById<TextView>(R.id.textViewDay)
        val textViewMonthYear=mView.findViewById<TextView>(R.id.textViewMonthYear)
        val layout_date=mView.findViewById<LinearLayout>(R.id.layout_date)
        val context = itemView.context
    }

    /**
     * Counts data items only, leaving out the loading row that getItemCount includes.
     */
    fun getCount(): Int {
        return mValues.size

    }

    fun addData(listItems: ArrayList<TestPaperModel>) {
        val old = mValues.size
        mValues.addAll(listItems)
        // Notifies only the appended range starting at the old size, so existing rows are not
        // rebound; an empty list inserts nothing.
        notifyItemRangeInserted(old, listItems.size)

    }
    fun clearData() {
        mValues.clear()
        // hasLoading is left unchanged, so if the loading row was shown it stays, now at position
        // 0.
        notifyDataSetChanged()
    }
}
