/*
 * Shows book issue records in a RecyclerView, one row per BookIssueModel with its title, issue
 * date and return date. Rows come from a private list that addData appends to and clearData
 * empties, and getItemCount and onBindViewHolder both read that same list.
 */
package com.valvirix.sactin.Library.Librarian

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Library.BookIssueModel
import com.valvirix.sactin.R

class MemberIssueHistoryAdapter (val listener: OnListClickListener): RecyclerView.Adapter<MemberIssueHistoryAdapter.ViewHolder>()
{

    interface OnListClickListener{
        fun onlistclicked(item: BookIssueModel)
    }

    /**
     * The adapter owns this list: addData copies items in with addAll, so later changes to the
     * caller's list don't reach it.
     */
    private val mValues = ArrayList<BookIssueModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_member_issuehistory, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageView = mView.findViewById<ImageView>(R.id.imageView)
        val textViewBookTitle = mView.findViewById<TextView>(R.id.textViewBookTitle)
        val textViewIssue = mView.findViewById<TextView>(R.id.textViewIssue)
        val textViewReturn = mView.findViewById<TextView>(R.id.textViewReturn)
        val context: Context = mView.context


    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position indexes mValues directly, so the list must only change through the methods
        // below that notify the view.
        val model = mValues[position]
        holder.textViewBookTitle.text=model.vchr_book_title
        holder.textViewIssue.text=model.date_book_issue_date
        holder.textViewReturn.text=model.date_book_return_date

    }

    override fun getItemCount(): Int = mValues.size

    fun addData(listItems: ArrayList<BookIssueModel>) {
        // The old size is where the appended items start: with 3 rows and 2 added, the notified
        // range begins at index 3.
        val size = mValues.size
        mValues.addAll(listItems)
        val sizeNew = mValues.size
        notifyItemRangeChanged(size, sizeNew)
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }
}
