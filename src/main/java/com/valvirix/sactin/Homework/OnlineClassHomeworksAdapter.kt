/*
 * Binds a list of HomeWorkModel items into RecyclerView rows that show the subject, the class with
 * its division, a relative creation time and a subject-specific icon and background. It also
 * tracks a multi-selection of rows. Taps and long presses go to the optional listener with the
 * row's current adapter position. toggleSelection, selectAll and clearSelections change a
 * SparseBooleanArray keyed by position and request a rebind. onBindViewHolder then reads that
 * array to set each row's activated state and background colour. Because the keys are positions, a
 * selection refers to whatever item sits at that index.
 */
package com.valvirix.sactin.Homework

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.R

open class OnlineClassHomeworksAdapter(private val mValues: List<HomeWorkModel>, private val mListener: OnlineClassHomeworksActivity.OnListClickListener?) : RecyclerView.Adapter<OnlineClassHomeworksAdapter.ViewHolder>() {
    /**
     * Starts at -1 before any toggle. toggleSelection sets it even when the toggle deselects that
     * position.
     */
    var currentSelectedIndex = -1
    private var selectedItems: SparseBooleanArray

    init {
        selectedItems = SparseBooleanArray()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_homework, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewSubject.text = item.subject_name
        holder.textViewClass.text = item.class_name + " " + item.division_name
        holder.textViewTime.text = SMSUtils.getTimeAgo("yyyy-MM-dd HH:mm:ss", item.created_at)

        val backgroundImage: Int = SubjectUtils.getSubjectBackgroundResource(item.subject_name)
        holder.imageViewIcon.setBackgroundResource(backgroundImage)
        val imgResource: Int = SubjectUtils.getSubjectIconResource(item.subject_name)
        holder.imageViewIcon.setImageResource(imgResource)

        holder.itemView.tag = item
        holder.itemView.setOnClickListener {
            if (null != mListener) {
                // The position is read at click time instead of captured at bind, so it stays
                // current if rows move later. It can be RecyclerView.NO_POSITION (-1) while
                // updates are pending.
                mListener.onListClick(item, holder.getAdapterPosition())
            }
        }
        holder.itemView.setOnLongClickListener {
            if (null != mListener) {
                mListener.onListLongClick(item, holder.getAdapterPosition())
            }
            // Returning true consumes the long press.
            true
        }
        // Both branches set a colour because holders are recycled. Without this, a reused row
        // would keep the previous row's highlight.
        holder.itemView.isActivated = selectedItems[position, false]
        if (holder.itemView.isActivated) {
            holder.item_layout.setBackgroundColor(
                ContextCompat.getColor(
                    holder.context,
                    R.color.selected_bg
                )
            )
        } else {
            holder.item_layout.setBackgroundColor(ContextCompat.getColor(holder.context, R.color.white))
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    fun toggleSelection(pos: Int) {
        currentSelectedIndex = pos
        // Deselected positions are deleted rather than stored as false, so size() equals the
        // selected count. For example, toggling position 3 twice leaves size 0.
        if (selectedItems[pos, false]) {
            selectedItems.delete(pos)
        } else {
            selectedItems.put(pos, true)
        }
        notifyItemChanged(pos)
    }

    fun selectAll() {
        // With an empty list nothing is added, but every row is still rebound.
        for (i in 0 until itemCount) {
            selectedItems.put(i, true)
        }
        notifyDataSetChanged()
    }

    fun clearSelections() {
        selectedItems.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the live array itself, so changes made by a caller show up on the next bind.
     */
    fun getselecteditems(): SparseBooleanArray = selectedItems

    fun getSelectedItemCount(): Int = selectedItems.size()

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewSubject: TextView
        val textViewClass: TextView
        val textViewTime: TextView
        val imageViewIcon: ImageView
        val item_layout: ConstraintLayout

        val context: Context

        init {
            textViewSubject = mView.findViewById(R.id.textViewSubject)
            textViewClass = mView.findViewById(R.id.textViewClass)
            textViewTime = mView.findViewById(R.id.textViewTime)
            imageViewIcon = mView.findViewById(R.id.imageViewIcon)
            item_layout = mView.findViewById(R.id.item_layout)
            // Kept so onBindViewHolder can resolve colours through ContextCompat.
            context = itemView.context

        }
    }
}
