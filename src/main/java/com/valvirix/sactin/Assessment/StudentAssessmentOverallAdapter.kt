/*
 * Shows a list of strings in a RecyclerView, one row per string, and reports the tapped row's
 * string to an optional listener. Each row is inflated from a layout. On every bind, only the
 * title view is filled from the list, and the row's tag and click handler are set to that string.
 */
package com.valvirix.sactin.Assessment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

class StudentAssessmentOverallAdapter (    private var mValues: ArrayList<String>  , private val mListener: OnListClickListener?) : RecyclerView.Adapter<StudentAssessmentOverallAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_assessment_overall, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val  item = mValues[position]
        holder.textViewTitle.text = item

        with(holder.itemView)
        {
            tag = item
            setOnClickListener {
                // The listener is nullable, so when none is given a tap does nothing.
                mListener?.onListClick(item)
            }


        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * The three text views are looked up once per holder, so a bind does not search the row's view
     * tree again.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewSub: TextView = mView.findViewById(R.id.textViewSub)
        val textViewTitle: TextView = mView.findViewById(R.id.textViewTitle)
        val textViewDate:TextView=mView.findViewById(R.id.textViewDate)


        val context: Context = itemView.context


    }

    interface OnListClickListener {
        fun onListClick(item: String)

    }

}
