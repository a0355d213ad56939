/*
 * Turns a flat list of subjects into a RecyclerView list grouped by class and division, with a
 * header row before each group. The constructor sorts and expands the list once and stores each
 * row's kind in its viewType field. getItemViewType reads that field back, onCreateViewHolder
 * picks the layout from it, and onBindViewHolder fills either the class caption or the subject
 * row. Taps on subject rows go to the optional listener.
 */
package com.valvirix.sactin.TestPaper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

/**
 * After init, mValues holds the sorted list with headers, so every position the adapter methods
 * receive indexes that expanded list.
 */
class SubjectsAdapter(private var mValues: List<SubjectModel>, private val mListener: ChooseSubjectFragment.OnListClickListener?) :
    RecyclerView.Adapter<SubjectsAdapter.ViewHolder>() {

    /**
     * These values are stored in SubjectModel.viewType and returned by getItemViewType, so they
     * must stay distinct.
     */
    val NORMAL_TYPE = 0
    val HEADER_TYPE = 1

    init {
        //sorting mValues according to its class and division
        mValues = mValues.sortedWith(compareBy({ it.class_id }, { it.division_id }))

        //add header Items
        var previousClassId = -1
        var previousDivisionId = -1

        val itemsWithHeaders = ArrayList<SubjectModel>()

        for (item in mValues) {
            // A new group starts when either id differs from the previous item's, and the -1 start
            // opens a group at the first item unless both of its ids are -1. Example: (class,
            // division) pairs (1,A), (1,A), (1,B) become header, item, item, header, item, five
            // rows in all.
            if (previousClassId != item.class_id || previousDivisionId != item.division_id) {
                previousClassId = item.class_id
                previousDivisionId = item.division_id
                // The header is a copy of the group's first subject, so it carries the class and
                // division names that the header row shows.
                val header = item.copy(viewType = HEADER_TYPE)
                itemsWithHeaders.add(header)
            }
            // This sets the field on the caller's own objects, because sorting copies the list but
            // not its elements.
            item.viewType = NORMAL_TYPE
            itemsWithHeaders.add(item)
        }
        mValues = itemsWithHeaders

    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                      viewType: Int): ViewHolder {

        return when {
            viewType == HEADER_TYPE -> ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_subject_header, parent, false)
            )
            viewType == NORMAL_TYPE -> ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_subject, parent, false)
            )
            else -> {
                // Any other viewType falls back to the subject row layout.
                ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_subject, parent, false)
                )
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        when (holder.itemViewType) {
            HEADER_TYPE -> {
                holder.textViewClass!!.text = item.class_name + " " + item.division_name
                holder.itemView.tag = item
                holder.itemView.setOnClickListener(null)

            }
            NORMAL_TYPE -> {
                holder.textViewSubject!!.text = item.subject_name
                holder.imageViewIcon!!.setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(item.subject_name))
                holder.imageViewIcon.setImageResource(SubjectUtils.getSubjectIconResource(item.subject_name))

                with(holder.itemView) {
                    tag = item
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            mListener?.onListClick(item)
                        }
                    })


                }
            }
        }

    }

    override fun getItemCount(): Int = mValues.size

    override fun getItemViewType(position: Int): Int {
        return mValues[position].viewType
    }

    /**
     * The lookups are nullable because each layout holds only some of these views, and
     * onBindViewHolder dereferences only the views that match the holder's type.
     */
    inner class ViewHolder( mView: View) : RecyclerView.ViewHolder(mView) {

        val textViewSubject:TextView? = mView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewSubject)
        val textViewClass:TextView? = mView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewClass)
        val imageViewIcon:ImageView? = mView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.imageViewIcon)
    }
}
