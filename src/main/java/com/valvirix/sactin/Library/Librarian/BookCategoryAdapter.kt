/*
 * Shows a list of book categories as rounded title rows, painting the selected one white with
 * black text and the rest grey with white text. Tapping a row clears the selection flag on every
 * model in the shared list, marks the tapped one, and redraws the whole list.
 */
package com.valvirix.sactin.Library.Librarian

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

class BookCategoryAdapter(private val mValues: List<BookCategoryModel>) :
    RecyclerView.Adapter<BookCategoryAdapter.ViewHolder>() {
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * Both views are nullable lookups; binding asserts they exist, so the inflated layout must
         * contain these ids.
         */
        val tvTitle: TextView? = mView.findViewById(R.id.tv_title)
        val ll_title: LinearLayout? = mView.findViewById(R.id.ll_title)
        val context: Context? = mView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false lets RecyclerView attach the row itself while still applying the parent's
        // layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_book_category, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.tvTitle!!.text = item.title
        if (item.is_selected) {
            holder.ll_title!!.setBackgroundResource(R.drawable.bg_rect_white_rounded)
            holder.tvTitle.setTextColor(holder.context!!.getResources().getColor(R.color.black))
        } else {
            holder.ll_title!!.setBackgroundResource(R.drawable.bg_rect_grey_rounded2)
            holder.tvTitle.setTextColor(holder.context!!.getResources().getColor(R.color.white))
        }
        // Only one category can be selected at a time
        holder.ll_title.setOnClickListener {
            // Clearing every flag first keeps at most one selected: tapping row 3 while row 1 is
            // selected leaves only row 3 true.
            for (model in mValues) {
                model.is_selected = false
            }
            item.is_selected = true
            // A full refresh is needed because both the old and new selected rows must be
            // repainted.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = mValues.size
}
