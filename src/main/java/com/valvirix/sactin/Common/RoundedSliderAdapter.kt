/*
 * Feeds banner images into an auto image slider, with one page per BannerModel. Each page inflates
 * slider_item, and Glide loads BASE_URL plus the model's banner_image into that page's ImageView,
 * center-cropped with rounded corners and showing a grey rounded placeholder while it loads. The
 * page count is the list size.
 */
package com.valvirix.sactin.Common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R
import com.smarteist.autoimageslider.SliderViewAdapter

import java.util.ArrayList

class RoundedSliderAdapter(
    val context: Context,
    val bannerImages: ArrayList<BannerModel>
) : SliderViewAdapter<RoundedSliderAdapter.SliderAdapterVH>() {

    override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterVH {
        // With a null parent, the root layout params of the item layout are not applied to the
        // inflated view.
        val inflate: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.slider_item, null)
        return SliderAdapterVH(inflate)
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterVH, position: Int) {
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped bitmap
        // and fall on the visible edges. The radius comes from the slider_corner dimension in
        // pixels.
        val requestOptions = RequestOptions()
            .transforms(
                CenterCrop(),
                RoundedCorners(
                    context.resources.getDimension(R.dimen.slider_corner).toInt()
                )
            )
            .placeholder(context.resources.getDrawable(R.drawable.grey_rounded_rect))

        Glide.with(viewHolder.itemView.context)
            .load(APIClient.BASE_URL + bannerImages[position].banner_image)
            .apply(requestOptions)
            .into(viewHolder.imageViewBackground)
    }

    override fun getCount(): Int {
        return bannerImages.size
    }

    /**
     * Each holder looks up its ImageView once, when the holder is created.
     */
    inner class SliderAdapterVH(var itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
        var imageViewBackground: ImageView = itemView.findViewById(R.id.iv_auto_image_slider)
    }
}
