/*
 * Binds a list of day labels to list_item_timetable_day rows and reports taps to an optional
 * listener as a position.
 */
package com.valvirix.sactin.Timetable

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

/** The days of a timetable ("Mon".."Sat"), one a row; a tap reports the day's position. */
class DaysAdapter(
    private val mValues: ArrayList<String>,
    private val mListener: TableViewTimeTableFragment.OnDayClickListner?
) : RecyclerView.Adapter<DaysAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_timetable_day, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textViewDay.text = mValues[position]
        // adapterPosition is read at tap time rather than the bound position, so the index matches
        // the row's current place. With a null listener, taps do nothing.
        holder.itemView.setOnClickListener { mListener?.onDayClick(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewDay: TextView = mView.findViewById(R.id.textViewDay)
    }
}
