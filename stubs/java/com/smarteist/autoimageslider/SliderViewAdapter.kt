// Replacement for autoimageslider's SliderViewAdapter (com.github.smarteist:autoimageslider is not
// served here): a PagerAdapter that creates and binds one view holder per page.
package com.smarteist.autoimageslider

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Each page shown gets a new holder from onCreateViewHolder, bound to its position; destroying the
 * page removes that holder's view.
 */
abstract class SliderViewAdapter<VH : SliderViewAdapter.ViewHolder> : PagerAdapter() {

    abstract fun onCreateViewHolder(parent: ViewGroup): VH

    abstract fun onBindViewHolder(viewHolder: VH, position: Int)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val holder = onCreateViewHolder(container)
        onBindViewHolder(holder, position)
        container.addView(holder.view)
        return holder
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView((item as ViewHolder).view)
    }

    override fun isViewFromObject(view: View, item: Any): Boolean = (item as ViewHolder).view === view

    abstract class ViewHolder(itemView: View) {
        internal val view: View = itemView
    }
}
