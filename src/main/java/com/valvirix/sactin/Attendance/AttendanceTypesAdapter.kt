/*
 * Shows each attendance type as a list row with its count, its name and a colour strip chosen by
 * its type code. onCreateViewHolder inflates the row layout, and ViewHolder looks up its views
 * once per row. onBindViewHolder then fills those views from the item at the given position. The
 * adapter only reads the list and never changes it.
 */
package com.valvirix.sactin.Attendance

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

/**
 * mValues is kept by reference, so a changed total_count appears only after the caller notifies
 * the adapter.
 */
class AttendanceTypesAdapter(private val mValues: List<AttendanceTypeModel>)
    : RecyclerView.Adapter<AttendanceTypesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_attendance_type_count
                        , parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        // Converted to text because passing an Int to setText would be treated as a string
        // resource id.
        holder.textViewTypeCount.text = item.total_count.toString()
        holder.textViewAttendanceType.text = item.attendance_type

        // Codes are matched exactly and case-sensitively, so for example "hf" falls through to
        // grey.
        when(item.attendance_type_code){
            "A"->{
                holder.viewColor.setBackgroundColor(holder.context.resources.getColor(R.color.red_absent))

            }
            "P"->{
                holder.viewColor.setBackgroundColor(holder.context.resources.getColor(R.color.green_present))

            }
            "HF"->{
                holder.viewColor.setBackgroundColor(holder.context.resources.getColor(R.color.violet_halfday))

            }
            "E"->{
                holder.viewColor.setBackgroundColor(holder.context.resources.getColor(R.color.blue_late_with_excuse))

            }
            "F"->{
                holder.viewColor.setBackgroundColor(holder.context.resources.getColor(R.color.yellow_late))

            }
            else->{
                holder.viewColor.setBackgroundColor(holder.context.resources.getColor(R.color.grey_default))

            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTypeCount: TextView = mView.findViewById(R.id.textViewTypeCount)
        val textViewAttendanceType: TextView = mView.findViewById(R.id.textViewAttendanceType)
        val viewColor: View = mView.findViewById(R.id.viewColor)
        /**
         * Kept so that colours can be resolved through the row's own context when binding.
         */
        val context = mView.context

    }
}
