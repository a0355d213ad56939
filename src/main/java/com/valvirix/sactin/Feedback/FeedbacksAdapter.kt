/*
 * Renders feedback rows plus an optional trailing loading row for the paged list in
 * FeedbacksActivity. Rows live in mValues, and hasLoading adds one extra position at index
 * mValues.size. getItemCount, getItemViewType and the hasLoading setter all use that same index.
 * The activity adds pages with addData and empties the list with clearData, and each sends the
 * matching change notification.
 */
package com.valvirix.sactin.Feedback

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

class FeedbacksAdapter(private val mListener: FeedbacksActivity.OnListClickListener?)
    : RecyclerView.Adapter<FeedbacksAdapter.ViewHolder>() {

    private val mValues = ArrayList<FeedbackModel>()
    var hasLoading: Boolean = false
        set(value) { // the loading row comes or goes after the feedbacks
            // Notifies only on a real change, so setting the same value twice never inserts or
            // removes an extra row.
            if (field != value) {
                field = value
                if (value) notifyItemInserted(mValues.size) else notifyItemRemoved(mValues.size)
            }
        }
    /**
     * Counts feedback rows only and excludes the loading row, which is what the activity's
     * empty-state check needs.
     */
    val count: Int
        get() {
            return mValues.size
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        // View type 1 is the loading row and type 2 a feedback row, as chosen by getItemViewType.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_parent_feedbacks, parent, false)
        }
        return ViewHolder(view)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Loading rows have nothing to bind.
        if (holder.itemViewType == 2) {
            val item = mValues[position]
            holder.textViewName!!.text = item.teacher_name
            holder.textViewFeedBack!!.text = item.parent_feedback
            holder.textViewStudentName!!.text = item.student_name
            holder.textViewDate!!.text = SMSUtils.getFormatedTime(holder.getContext(), "yyyy-MM-dd HH:mm:ss", item.created_at)

            // The photo path is appended to APIClient.BASE_URL, and the empty profile image shows
            // while it loads.
            Glide.with(holder.itemView.context)
                    .load(APIClient.BASE_URL+item.teacher_photo)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(holder.imageViewProfile!!)

            // A read_status of 0 tints the status icon blue; 1 and any other value tint it grey.
            when(item.read_status) {
                0 -> holder.imageViewStatus!!.setColorFilter(ContextCompat.getColor(holder.getContext(), R.color.blue), PorterDuff.Mode.SRC_IN)
                1 -> holder.imageViewStatus!!.setColorFilter(ContextCompat.getColor(holder.getContext(), R.color.grey), PorterDuff.Mode.SRC_IN)
                else -> holder.imageViewStatus!!.setColorFilter(ContextCompat.getColor(holder.getContext(), R.color.grey), PorterDuff.Mode.SRC_IN)
            }

            with(holder.itemView) {
                tag = item
                // Passes the bound item to mListener; with a null listener a tap does nothing.
                setOnClickListener {
                    mListener?.onListClick(item)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // E.g. 10 rows with hasLoading true give 11 positions, and position 10 is the loading row.
        return if (hasLoading) mValues.size + 1 else mValues.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (mValues.size == position && hasLoading) 1 else 2
    }

    fun addData(listItems: ArrayList<FeedbackModel>) {
        val currentSize = mValues.size
        mValues.addAll(listItems)
        // New rows are announced starting at the old size, where the loading row sat, so that row
        // moves below them.
        notifyItemRangeInserted(currentSize, listItems.size)
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        /**
         * These views are nullable because the loading layout does not contain them; only feedback
         * rows use them.
         */
        val textViewName: TextView? = mView.findViewById(R.id.textViewTitle)
        val textViewStudentName: TextView? = mView.findViewById(R.id.textViewStudentName)
        val textViewDate: TextView? = mView.findViewById(R.id.textViewDate)
        val imageViewProfile: CircleImageView? = mView.findViewById(R.id.imageViewProfile)
        val imageViewStatus: ImageView? = mView.findViewById(R.id.imageViewStatus)
        val textViewFeedBack: TextView? = mView.findViewById(R.id.textViewFeedBack)
        private val context: Context = itemView.context
        fun getContext() : Context{
            return context
        }
    }
}
