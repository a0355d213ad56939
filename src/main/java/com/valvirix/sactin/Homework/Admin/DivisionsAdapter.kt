/*
 * Shows each division of a class as a single text row, and passes the tapped division to the
 * listener.
 */
package com.valvirix.sactin.Homework.Admin

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The divisions of a class, a cell each; a tap goes to [mListener]. */
class DivisionsAdapter(private val mValues: ArrayList<ClassDivisionModel>, private val mListener: ClassDivisionAdapter.OnListClickListener) :
    RecyclerView.Adapter<DivisionsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textView.text = item.division_name
        // Set on every bind so that the listener gets the item now bound at this position, not the
        // one a recycled view held before.
        holder.textView.setOnClickListener { mListener.onListClick(item) }
    }

    override fun getItemCount(): Int = mValues.size

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
