/*
 * Fills a RecyclerView with count identical placeholder rows inflated from the given layout id, so
 * a list can show a loading skeleton. No data is bound to any row. The layout must contain a
 * ShimmerFrameLayout with id shimmerLayout, or assigning the null lookup result to the non-null
 * property fails.
 */
package com.valvirix.sactin.eLearn.student

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.facebook.shimmer.ShimmerFrameLayout

class ShimmerAdapter(private val layout: Int, private val count: Int) : RecyclerView.Adapter<ShimmerAdapter.ViewHolder>() {


    interface OnListClickListener {
        fun onListClick(item: OnlineClassModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The shimmer is started on every bind, so recycled rows animate again.
        holder.shimmerLayout.startShimmer()
    }

    override fun getItemCount(): Int {
        return count
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val shimmerLayout: ShimmerFrameLayout = mView.findViewById(R.id.shimmerLayout)
        val context: Context = itemView.context
    }

}
