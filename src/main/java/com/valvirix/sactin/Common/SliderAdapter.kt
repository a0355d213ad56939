/*
 * Supplies banner entries to an auto-scrolling image slider, one page per entry. Glide loads each
 * page's image from APIClient.BASE_URL followed by the entry's banner_image.
 */
package com.valvirix.sactin.Common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R
import com.smarteist.autoimageslider.SliderViewAdapter

class SliderAdapter(
	val context: Context,
	val bannerImages: ArrayList<BannerModel>
) :
	SliderViewAdapter<SliderAdapter.SliderAdapterVH>() {

	override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterVH {
		val inflate = LayoutInflater.from(parent.context).inflate(R.layout.slider_item, null)
		return SliderAdapterVH(inflate)
	}

	override fun onBindViewHolder(viewHolder: SliderAdapterVH, position: Int) {

		// Plain concatenation adds no separator, so any slash between host and path must come from
		// one of the two strings.
		Glide.with(viewHolder.itemView.context)
			.load(APIClient.BASE_URL + bannerImages[position].banner_image)
			.into(viewHolder.imageViewBackground)
	}

	override fun getCount(): Int {
		return bannerImages.size
	}

	/**
	 * The image view is found once when the holder is created, so each bind reuses it.
	 */
	inner class SliderAdapterVH(itemView: View) : ViewHolder(itemView) {
		var itemView: View = itemView
		var imageViewBackground: ImageView

		init {
			imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider)
		}
	}
}
