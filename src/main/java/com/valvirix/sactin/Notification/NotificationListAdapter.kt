/*
 * Shows notifications in a RecyclerView, newest first by descending id, with each row bound to the
 * title, day, abbreviated month, a colored date block and a badge for items from this week. Taps
 * on a row go to the optional listener with that row's item.
 */
package com.valvirix.sactin.Notification

import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Notice.NoticeListFragment
import com.valvirix.sactin.R
import com.valvirix.sactin.delta.ConverterDeltaToSpanned
import com.valvirix.sactin.delta.Delta

class NotificationListAdapter(private var mValues: List<NotificationModel>, private val mListener: NoticeListFragment.OnListClickListener?) : RecyclerView.Adapter<NotificationListAdapter.ViewHolder>() {


    /**
     * Kotlin runs init blocks and property initializers top to bottom, so this sort happens before
     * the block below reads mValues, and every position used in binding refers to the sorted
     * order.
     */
    init {
        mValues = mValues.sortedByDescending { it.id }
    }

    private val mDescriptions = ArrayList<Spanned>()

    init {
        // Descriptions that cannot be parsed as a Delta fall back to empty text
        val converter = ConverterDeltaToSpanned()
        for (item in mValues) {
            try {
                mDescriptions.add(converter.convert(Delta((item.description))))
            } catch (e: Exception) {
                mDescriptions.add(SpannableString(""))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_notification, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewTitle.text = item.title
        // Both date texts assume notice_date is written in the dd/MM/yyyy pattern.
        holder.textViewDay.text = SMSUtils.changeDateFormat("dd/MM/yyyy", "dd", item.notice_date)
        holder.textViewMonth.text = SMSUtils.changeDateFormat("dd/MM/yyyy", "MMM", item.notice_date)
        // A new color is picked on every bind, so a row can change color when it scrolls back into
        // view.
        holder.layoutDate.setBackgroundResource(SMSUtils.getRandomColor())
        // Both branches are needed because holders are reused; without GONE, a recycled row would
        // keep the badge of an earlier item.
        if (item.isThisWeek()) holder.textViewNew.visibility = View.VISIBLE else holder.textViewNew.visibility = View.GONE

        with(holder.itemView) {
            tag = item
            // A null listener makes taps do nothing.
            setOnClickListener { mListener?.onListClick(item) }
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewMonth: TextView = mView.findViewById(R.id.textViewMonth)
        val textViewTitle: TextView = mView.findViewById(R.id.textViewTitle)
        val textViewDay: TextView = mView.findViewById(R.id.textViewDay)
        val textViewNew: TextView = mView.findViewById(R.id.textViewNew)
        val layoutDate: LinearLayout = mView.findViewById(R.id.layoutDate)
    }
}
