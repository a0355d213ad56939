/*
 * Shows a class's subjects as clickable rows, with duplicate subject ids removed once at
 * construction. The init block sorts the given list by id in place, which also reorders the
 * caller's list. It then keeps only the first entry of each id run in a new list that the adapter
 * uses from then on. Each bind sets the capitalised name, a subject icon looked up by name, and a
 * background drawable chosen by SMSUtils. Row clicks pass the subject to the listener.
 */
package com.valvirix.sactin.eLearn.student

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

class ClassSubjectsAdapter(
    private var mValues: ArrayList<SubjectModel>,
    private val mListener: OnListClickListener?
) : RecyclerView.Adapter<ClassSubjectsAdapter.ViewHolder>() {

    init {
        if (mValues.size > 1) {
            // Sorting puts equal ids next to each other, so one pass over the list can drop the
            // duplicates.
            mValues.sortBy { it.id }
        }
        // keep only the first entry of each run of equal subject ids
        var prevId = 0
        val visibleList = ArrayList<SubjectModel>()
        // Example: ids 3,1,3,2 sort to 1,2,3,3, and the pass keeps 1,2,3.
        for (item in mValues) {
            if (item.id != prevId) {
                visibleList.add(item)
            }
            prevId = item.id
        }
        // From here the adapter holds its own filtered list, so later changes to the caller's list
        // do not reach it.
        mValues = visibleList
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_class_subject, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val item = mValues[position]

        holder.textViewSubject.text = SMSUtils.CapitaliseFirst(item.subject_name)
        // The background is set again on every bind, so a recycled row never keeps a stale
        // background.
        holder.layout_container.setBackgroundResource(SMSUtils.getRandomRoundedBackgroundDrawable())
        holder.imageViewIcon.setImageResource(SubjectUtils.getSubjectIconResource(item.subject_name))

        with(holder.itemView) {
            tag = item
            setOnClickListener {
                mListener?.onListClick(item)
            }
        }

    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val imageViewIcon: ImageView = mView.findViewById(R.id.imageViewIcon)
        val layout_container: LinearLayout = mView.findViewById(R.id.layout_container)

        val context: Context

        init {
            context = itemView.context
        }

    }

    interface OnListClickListener {
        fun onListClick(item: SubjectModel)
    }

}
