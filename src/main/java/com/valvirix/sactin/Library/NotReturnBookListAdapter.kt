/*
 * Feeds a RecyclerView with rows of issued books not yet returned, optionally followed by one
 * loading footer. getItemCount and getItemViewType both read hasLoading, so the footer sits at the
 * position equal to the list size only while it is true. addData appends further items and
 * clearData empties the list.
 */
package com.valvirix.sactin.Library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.R

class NotReturnBookListAdapter: RecyclerView.Adapter<NotReturnBookListAdapter.ViewHolder>()  {
    /**
     * When true, one extra position is counted and drawn with the loading layout; setting it sends
     * no change notification by itself.
     */
    var hasLoading=false
    private val mValues: ArrayList<BookIssueModel> = ArrayList()
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view: View
        // 1 is the loading footer, 2 a book row
        if(viewType==1){
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_loading, parent, false)
        }else{
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_not_returned_book, parent, false)

        }
        return ViewHolder(view)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
       // Only book rows are bound, because the footer position equals mValues.size and would be
       // out of range for the list.
       if(holder.itemViewType==2) {
            val item = mValues[position]
            holder.tvTitle!!.text = item.vchr_book_title
            holder.tvAuthor!!.text = item.vchr_book_author
            holder.tvIssueDate!!.text = item.date_book_issue_date
            holder.tvReturnDate!!.text = item.date_book_return_date


            val requestOptions = RequestOptions().placeholder(R.drawable.empty_profile)
            // Every row loads the same library drawable, with the placeholder shown until it is
            // ready.
            Glide.with(holder.itemView.context)
                .load(R.drawable.ic_books_library)
                .apply(requestOptions)
                .into(holder.imageView!!)

        }


    }
    override fun getItemCount(): Int {
        if(hasLoading){
            // For example, 10 books with loading on gives 11 positions, and position 10 is the
            // footer.
            return mValues.size+1
        }else{
            return mValues.size
        }

    }
    override fun getItemViewType(position: Int):Int {
        if (mValues.size == position && hasLoading) {
            return 1
        } else {
            return  2
        }
    }


    /**
     * The views are nullable so the same holder can wrap the loading layout, where these lookups
     * may return null.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageView: ImageView? =mView.findViewById(R.id.imageView)
        val tvTitle: TextView? =mView.findViewById(R.id.tv_title)
        val tvAuthor: TextView? =mView.findViewById(R.id.tv_author)
        val tvIssueDate: TextView? =mView.findViewById(R.id.tv_issue_date)
        val tvReturnDate: TextView? =mView.findViewById(R.id.tv_return_date)
    }
    fun addData(issueItems: ArrayList<BookIssueModel>){
        // The size is taken before adding so the notified range starts at the first new item.
        val oldSize = mValues.size
        this.mValues.addAll(issueItems)
        notifyItemRangeChanged(oldSize, mValues.size)
    }
    fun clearData(){
        mValues.clear()
        // Clearing everything makes the whole list redraw.
        notifyDataSetChanged()
    }
}
