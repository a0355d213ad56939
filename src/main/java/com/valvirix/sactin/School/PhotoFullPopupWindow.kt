package com.valvirix.sactin.School

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import com.bumptech.glide.Glide
import com.valvirix.sactin.R

/** Shows a photo full screen over [anchor]'s window as soon as it is made: [bitmap], else [uri], else the image at [url]. */
class PhotoFullPopupWindow(context: Context?, layout: Int, anchor: View?, url: String, bitmap: Bitmap?, uri: Uri?) :
    PopupWindow(LayoutInflater.from(context).inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT, true) {

    init {
        val image = contentView.findViewById<ImageView>(R.id.image)
        when {
            bitmap != null -> image.setImageBitmap(bitmap)
            uri != null -> image.setImageURI(uri)
            else -> Glide.with(image).load(url).into(image)
        }
        contentView.findViewById<View>(R.id.imageViewClose).setOnClickListener { dismiss() }
        showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }
}
