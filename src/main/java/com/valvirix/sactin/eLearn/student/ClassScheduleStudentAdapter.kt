/*
 * Displays a student's class schedule in a RecyclerView, using one of two row layouts.
 * getItemViewType maps each item's type field to a view-type code. onCreateViewHolder inflates the
 * layout for that code, and onBindViewHolder wires a row click to the matching OnListClickListener
 * callback. Clicks on a schedule row pass the item to onListClick, while clicks on the other
 * layout call onMoreClick with no item. getFormatedDate is a standalone helper that labels a
 * timestamp relative to the current day.
 */
package com.valvirix.sactin.eLearn.student

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.Calendar

class ClassScheduleStudentAdapter(
    private val mValues: List<OnlineScheduleModel>,
    private val mListener: OnListClickListener?
) : RecyclerView.Adapter<ClassScheduleStudentAdapter.ViewHolder>() {
    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    private var NORMAL = 0
    private val MORE = 1

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view: View
        // Any code other than NORMAL gets the view-all layout.
        if (viewType == NORMAL) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_online_schedule, parent, false)
        } else {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_view_all_schedule, parent, false)
        }

        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val item = mValues[position]
        // Only NORMAL rows dereference the text views, which are nullable because the other layout
        // is inflated into the same ViewHolder class.
        if (holder.itemViewType == NORMAL) {
            holder.textViewTime!!.text = item.time
            holder.textViewSubject!!.text = item.subject


            with(holder.itemView) {
                tag = item
                setOnClickListener {
                    mListener?.onListClick(item)
                }
            }
        } else {
            // The item is still stored as the tag, but the click reports no item.
            with(holder.itemView) {
                tag = item
                setOnClickListener {
                    mListener?.onMoreClick()
                }
            }
        }


    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Returns "Today" when the timestamp falls on the current day, otherwise a short month-and-day
     * label.
     */
    fun getFormatedDate(date: String): String {
        val calender = Calendar.getInstance()
        // Builds today's date without zero padding, so changeDateFormat is used to bring it to the
        // dd/MM/yyyy form before comparing.
        val currentdate =
            calender[Calendar.DAY_OF_MONTH].toString() + "/" + (calender[Calendar.MONTH] + 1) + "/" + calender[Calendar.YEAR]
        val currentDate: String = SMSUtils.changeDateFormat(
            "dd/MM/yyyy",
            "dd/MM/yyyy",
            currentdate
        )

        // The input must use the yyyy-MM-dd HH:mm:ss pattern, and only its day part takes part in
        // the comparison.
        val reqDate: String = SMSUtils.changeDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            "dd/MM/yyyy",
            date
        )
        if (reqDate == currentDate)
            return "Today"
        else
            return SMSUtils.changeDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                "MMM dd",
                date
            )

    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 gives a schedule row, type 1 a view-all row, and any other value falls back to a
        // schedule row.
        return when (mValues.get(position).type) {
            0 -> NORMAL
            1 -> MORE
            else -> NORMAL
        }

    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val textViewTime: TextView? = mView.findViewById(R.id.textViewTime)
        val textViewSubject: TextView? = mView.findViewById(R.id.textViewSubject)

        val context: Context

        init {
            context = itemView.context
        }

    }

    interface OnListClickListener {
        fun onListClick(item: OnlineScheduleModel)
        fun onMoreClick()
    }

}
