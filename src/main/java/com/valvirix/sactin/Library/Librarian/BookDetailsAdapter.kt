/*
 * Lists book detail titles in a RecyclerView, with one row per BookDetailsModel. Each row is
 * inflated from the category row layout and shows only the title. The list is fixed at
 * construction, and its size sets the row count.
 */
package com.valvirix.sactin.Library.Librarian

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

class BookDetailsAdapter(private val mValues: List<BookDetailsModel>) :
    RecyclerView.Adapter<BookDetailsAdapter.ViewHolder>() {
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val tvTitle: TextView? = mView.findViewById(R.id.tv_title)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_book_category, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // The position comes from the RecyclerView and runs from 0 to getItemCount minus one.
        holder.tvTitle!!.text = item.title
    }

    override fun getItemCount(): Int = mValues.size
}
