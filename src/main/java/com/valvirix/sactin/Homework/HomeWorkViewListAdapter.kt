/*
 * Displays a fixed list of ViewedByModel entries, one row per entry with a name, a formatted time
 * and a profile photo. Rows are bound by position from the list. Tapping a row passes its item to
 * the optional listener and does nothing when that listener is null.
 */
package com.valvirix.sactin.Homework

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

class HomeWorkViewListAdapter(
        private val mValues: List<ViewedByModel>,
        private val mListener: HomeworkViewListFragment.OnListClickListener?
) : RecyclerView.Adapter<HomeWorkViewListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_viewed_by, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.student_name
        // Timestamps arrive as yyyy-MM-dd HH:mm:ss and are reformatted to day, short month name,
        // year and 12-hour time with AM/PM.
        holder.textViewTime.text = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy hh:mm a", item.created_at)

        with(holder.itemView) {
            // Storing the model as the view's tag lets code holding only the row view get back to
            // its item.
            this.tag = item
            this.setOnClickListener {
                mListener?.onListClick(item)
            }
        }

        // The photo path is appended to the API base URL. The placeholder shows while the image
        // loads and stays if loading fails, since no separate error image is set.
        Glide.with(holder.context).load(APIClient.BASE_URL + item.photo).apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile);


    }

    override fun getItemCount(): Int {

        return mValues.size

    }

    /**
     * Holder
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val imageViewProfile: CircleImageView = mView.findViewById(R.id.imageViewProfile)
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewTime: TextView = mView.findViewById(R.id.textViewTime)
        /**
         * Context is taken from the row view so Glide can be bound to it during binding.
         */
        val context: Context = itemView.context
    }
}
