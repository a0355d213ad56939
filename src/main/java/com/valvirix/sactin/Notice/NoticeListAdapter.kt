/*
 * Shows a list of notification models as rows of the notice item layout. Each row gets its title,
 * plus a time and a date reformatted from the stored timestamp string. Clicks go to an optional
 * listener along with the bound item.
 */
package com.valvirix.sactin.Notice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Notification.NotificationModel
import com.valvirix.sactin.R

/**
 * [RecyclerView.Adapter] that displays a list of [NotificationModel] notices.
 */
class NoticeListAdapter(
    private var mValues: List<NotificationModel>,
    private val mListener: NoticeListFragment.OnListClickListener?
) : RecyclerView.Adapter<NoticeListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false for attachToRoot is needed because RecyclerView adds the row view itself;
        // the parent is only used for layout parameters.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_notice, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewTitle.text = item.title
        // The time and date views are set only when datetime is non-null. Both calls read the same
        // input pattern and write a different output pattern.
        if (item.datetime != null) {
            holder.textViewTime.text =
                SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "hh:mm a", item.datetime)
            holder.textViewDate.text =
                SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", item.datetime)
        }

        with(holder.itemView) {
            // Storing the item as the view's tag lets code holding only the row view get its model
            // back.
            tag = item
            setOnClickListener {
                // With a null listener, clicks are accepted but do nothing.
                mListener?.onListClick(item)
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTitle: TextView = mView.findViewById(R.id.textViewTitle)
        val textViewTime: TextView = mView.findViewById(R.id.textViewTime)
        val textViewDate: TextView = mView.findViewById(R.id.textViewDate)

        /**
         * This is read once when the holder is built, from the inflated row view.
         */
        var context: Context = itemView.context

    }
}
