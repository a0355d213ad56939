/*
 * Shows DashboardModel entries as cards with a title, absent and present counts, a background
 * picked from the title, and an animated tick. Each bind builds a new tick drawable and starts it.
 * It also stores the item as the view tag and sends taps to the optional listener.
 */
package com.valvirix.sactin.Admin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.valvirix.sactin.R

class DasboardAdapter(
    private val mValues: List<DashboardModel>,
    private val mListener: PrincipalHomeFragment.OnListClickListener?
) : RecyclerView.Adapter<DasboardAdapter.ViewHolder>() {
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewAbsentCount: TextView = mView.findViewById(R.id.textViewAbsentCount)
        val textViewPresentCount: TextView = mView.findViewById(R.id.textViewPresentCount)
        val imageViewStatus: AppCompatImageView = mView.findViewById(R.id.imageViewStatus)
        val textViewTitle: TextView = mView.findViewById(R.id.textViewTitle)
        val layout_card: ConstraintLayout = mView.findViewById(R.id.layout_card)
        /**
         * The context is kept here so onBindViewHolder can create the animated drawable for this
         * holder.
         */
        val context: Context = mView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DasboardAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_dashboard_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: DasboardAdapter.ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewAbsentCount.text = item.absent_total.toString()
        holder.textViewPresentCount.text = item.present_total.toString()
        holder.textViewTitle.text = item.title
        // The match is exact. Only "Teachers" gets the blue card; "Students", any other title and
        // any different capitalisation all get red.
        when (item.title) {
            "Students" -> holder.layout_card.setBackgroundResource(R.drawable.red_drawable_rounded_rect_20dp)
            "Teachers" -> holder.layout_card.setBackgroundResource(R.drawable.blue_rounded_rect_20dp)
            else -> holder.layout_card.setBackgroundResource(R.drawable.red_drawable_rounded_rect_20dp)
        }
        // A new drawable is made on every bind, so the tick animates again whenever a card is
        // rebound, for example after scrolling back. create can return null, which is why start is
        // called with ?.
        var drawable: AnimatedVectorDrawableCompat? =
            AnimatedVectorDrawableCompat.create(holder.context, R.drawable.tick_animated)
        holder.imageViewStatus.setImageDrawable(drawable)
        drawable?.start()

        with(holder.itemView) {
            // The tag and click listener are reset on every bind so a recycled holder reports its
            // current item rather than an earlier one.
            tag = item
            setOnClickListener { mListener?.onListClick(item) }
        }
    }

    override fun getItemCount(): Int = mValues.size
}
