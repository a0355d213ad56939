/*
 * Binds a list of GalleryModel items to grid cells. Each cell loads BASE_URL plus the item's image
 * path through Glide, showing the empty_profile drawable until the image arrives. Taps are
 * forwarded to the optional listener with the item and its ImageView. When the listener is null,
 * taps do nothing.
 */
package com.valvirix.sactin.School

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R

class GalleryAdapter(
    private val mValues: List<GalleryModel>,
    private val mListener: GalleryActivity.OnListClickListener?
) : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_gallery, parent, false)
        return ViewHolder(view)
    }

    /**
     * The click handler is set again on every bind, so a recycled cell always reports the item at
     * its current position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        Glide.with(holder.itemView.context)
            .load(APIClient.BASE_URL + item.image)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
            .into(holder.imageView)
        holder.itemView.tag = item
        holder.itemView.setOnClickListener {
            if (mListener != null) {
                mListener.onListClick(item, holder.imageView)
            }
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Looks up the ImageView once per holder so that binding does not search the view tree again.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageView: ImageView

        init {
            imageView = mView.findViewById<ImageView>(R.id.imageView)
        }
    }
}
