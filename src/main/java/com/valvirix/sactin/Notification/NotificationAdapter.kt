/*
 * Binds notification models to list rows in descending id order. Each row shows the title, the day
 * and short month of its date, a colour band chosen from the title, and a new label for items in
 * the current week. Tapping a row passes its model to the optional click listener. The list is
 * sorted once at construction and never replaced.
 */
package com.valvirix.sactin.Notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Common.ColorGenerator
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

/**
 * [RecyclerView.Adapter] that can display a [NotificationModel] and makes a call to the
 * specified [NotificationFragment.OnListClickListener].
 */
class NotificationAdapter(
        private var mValues: List<NotificationModel>,
        private val mListener: NotificationFragment.OnListClickListener?)
    : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    var colorGenerator: ColorGenerator = ColorGenerator.MATERIAL

    init {

        // Positions used in binding and clicks refer to this sorted copy, not the caller's order.
        mValues=mValues.sortedByDescending { it.id }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_notification, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewTitle.text = item.title
        holder.textViewDay.text = SMSUtils.changeDateFormat("dd/MM/yyyy", "dd", item.notice_date)
        holder.textViewMonth.text = SMSUtils.changeDateFormat("dd/MM/yyyy", "MMM", item.notice_date)
        holder.layoutDate.setBackgroundColor(colorGenerator.getColor(item.title))
        // Visibility is set in both branches because a recycled holder may still show the label
        // from a previous item.
        if (item.isThisWeek()) holder.textViewNew.visibility = View.VISIBLE else holder.textViewNew.visibility = View.GONE

        with(holder.itemView) {
            tag = item
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // With a null listener, taps do nothing.
                    mListener?.onListClick(item)
                }
            })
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
