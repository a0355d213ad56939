/*
 * Reuses the online-class homework adapter to list a division's homework. It passes each tap and
 * long tap on to a CompleteHomeWorkListActivity listener. Rows whose viewType is 1 are date
 * headers, drawn from the same HomeWorkModel list.
 */
package com.valvirix.sactin.Homework.Admin

import android.view.View
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.Homework.OnlineClassHomeworksActivity
import com.valvirix.sactin.Homework.OnlineClassHomeworksAdapter

/** A division's homework (the rows and selection of an online class's list), under a row for each date (viewType 1). */
class CompleteHomeWorkListAdapter(private val values: ArrayList<HomeWorkModel>, listener: CompleteHomeWorkListActivity.OnListClickListener) :
    OnlineClassHomeworksAdapter(values, object : OnlineClassHomeworksActivity.OnListClickListener {
        /**
         * Adapts the admin screen's listener to the interface the base adapter expects, passing
         * item and position on unchanged.
         */
        override fun onListClick(item: HomeWorkModel, position: Int) = listener.onListClick(item, position)
        override fun onListLongClick(item: HomeWorkModel, position: Int) = listener.onListLongClick(item, position)
    }) {

    // The view type comes from the model, so header rows and homework rows are recycled apart.
    override fun getItemViewType(position: Int): Int = values[position].viewType

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The base class binds first, and a header row then overrides it: the subject text becomes
        // the homework_date turned from yyyy-MM-dd into dd MMM, yyyy.
        super.onBindViewHolder(holder, position)
        if (values[position].viewType != 1) return
        holder.textViewSubject.text = SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", values[position].homework_date)
        for (view in listOf(holder.textViewClass, holder.textViewTime, holder.imageViewIcon)) view.visibility = View.GONE
        // Clears the click and long-click listeners the base bind set, so a header row cannot open
        // or select anything.
        holder.itemView.setOnClickListener(null)
        holder.itemView.setOnLongClickListener(null)
    }
}
