/*
 * Shows a list of visitor records as RecyclerView rows, each with the visitor's name, purpose,
 * in-time and a photo. onCreateViewHolder inflates a row layout, and onBindViewHolder fills that
 * row with the record at a given position. The photo is loaded with Glide from APIClient.BASE_URL
 * joined to the record's photo path. Tapping a row passes that row's record to the listener given
 * at construction.
 */
package com.valvirix.sactin.VisitorRecord

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R

class VisitorAdapter(private val mValues: List<VisitorModel>, val listener:OnListClickListener) : RecyclerView.Adapter<VisitorAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // The parent is passed so the row gets the right layout params, and false leaves it to
        // RecyclerView to attach the view.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_visitor, parent, false)

        return ViewHolder(view)

    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = mValues[position]
        holder.textViewName!!.text =mValues[position].visitor_name
        holder.textViewPurpose!!.text =mValues[position].purpose
        holder.textViewInTime!!.text =mValues[position].in_time
        // The empty_profile image shows while the photo loads.
        Glide.with(holder.itemView.context).load(APIClient.BASE_URL+item.visitor_photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageView!!)
        // Each bind sets a new click listener, so a recycled row reports the record it shows now.
        holder.itemView.setOnClickListener {
            listener.onlistclicked(item)
        }
    }



    override fun getItemCount(): Int = mValues.size



    /**
     * The views are looked up once per row view, and bind uses !! on them, so the layout must
     * contain all four ids.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageView: ImageView? = mView.findViewById(R.id.imageView)
        val textViewName: TextView? = mView.findViewById(R.id.textview1)
        val textViewPurpose: TextView? = mView.findViewById(R.id.textview2)
        val textViewInTime: TextView? = mView.findViewById(R.id.textView)
    }


    interface OnListClickListener {

        fun onlistclicked(item: VisitorModel)

    }
}
