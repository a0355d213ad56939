/*
 * Shows e-diary entries as pages arrive: addData appends a page, clearData empties the list, and
 * setHasLoading adds or removes one spinner row after the entries. The spinner row is recognised
 * by its position rather than by data, so entries are exactly the positions below items.size.
 * Subclasses reach items directly to remove entries.
 */
package com.valvirix.sactin.E_Diary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

/** E-diary entries, page by page, with a loading row at the end while more pages are to come. */
open class EDiaryAdapter(private val listener: OnListClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnListClickListener {
        fun onListClick(item: EdiaryModel, pos: Int)
    }

    protected val items = ArrayList<EdiaryModel>()
    private var hasLoading = false

    /**
     * JvmName renames this getter so it does not clash on the JVM with a getCount() method, such
     * as the one EDiaryTeacherAdapter declares.
     */
    @get:JvmName("count")
    val count: Int get() = items.size

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setHasLoading(hasLoading: Boolean) {
        this.hasLoading = hasLoading
        notifyDataSetChanged()
    }

    fun addData(list: ArrayList<EdiaryModel>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * E.g. 20 entries with a loading row give 21 positions, and position 20 is the spinner.
     */
    override fun getItemCount(): Int = items.size + if (hasLoading) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position < items.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(
        if (viewType == 0) LayoutInflater.from(parent.context).inflate(R.layout.list_item_ediary, parent, false)
        else ProgressBar(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The spinner row has nothing to bind.
        if (position >= items.size) return
        val item = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.textViewName).text = item.user.name
        view.findViewById<TextView>(R.id.textViewDate).text = "${item.classes.class_name} ${item.division.division_name}  " +
                SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy", item.created_at)
        view.findViewById<TextView>(R.id.textViewDescription).text = item.description
        // adapterPosition is read at tap time, so the position is still correct after rows above
        // it were removed.
        view.setOnClickListener { listener.onListClick(item, holder.adapterPosition) }
    }
}
