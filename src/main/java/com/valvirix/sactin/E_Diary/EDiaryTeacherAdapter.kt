/*
 * Adds a removal method and a long-press handler to the e-diary list, and leaves the spinner row
 * without one.
 */
package com.valvirix.sactin.E_Diary

import androidx.recyclerview.widget.RecyclerView

/** A teacher's own e-diary entries: as [EDiaryAdapter], and a long press offers to delete one. */
class EDiaryTeacherAdapter(private val listener: OnListClickListener) : EDiaryAdapter(listener) {

    interface OnListClickListener : EDiaryAdapter.OnListClickListener {
        fun onListLongPress(item: EdiaryModel, pos: Int)
    }

    fun getCount(): Int = count

    fun removeEDiary(pos: Int) {
        // pos is an adapter position, which equals the index in items because the spinner row only
        // ever comes after the entries.
        items.removeAt(pos)
        notifyItemRemoved(pos)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        if (position < items.size) holder.itemView.setOnLongClickListener {
            listener.onListLongPress(items[holder.adapterPosition], holder.adapterPosition)
            true
        }
    }
}
