/*
 * Binds a fixed list of OnlineViewersModel entries to rows showing a profile image, a name, an
 * optional class name and an online marker. Taps on a row are forwarded to an optional listener.
 * The isLive flag set at construction decides whether the online marker is updated during binding.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.annotation.SuppressLint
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
import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.R

class ViewersAdapter(private val mValues: List<OnlineViewersModel>, private val mListener: OnListClickListener? ,private val isLive:Boolean) :
    RecyclerView.Adapter<ViewersAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_student_online, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: OnlineViewersModel = mValues[position]
        holder.textViewName.text=SMSUtils.CapitaliseFirst(item.user_name)
        // An empty class name collapses its TextView so that it takes up no row space. Visibility
        // is set in both branches because recycled holders keep their previous state.
        if(item.classname.length==0){
            holder.textViewClassName.visibility=View.GONE
        }else{
            holder.textViewClassName.visibility=View.VISIBLE
        }
        holder.textViewClassName.text=item.classname
        // When isLive is false, viewOnline's visibility is not set here. It keeps whatever the
        // layout or an earlier binding of this holder left.
        if(isLive){
            if(item.is_online)
                holder.viewOnline.visibility=View.VISIBLE
            else
                holder.viewOnline.visibility=View.GONE
        }
        // The item is stored as the row's tag, and clicks forward it to mListener. With a null
        // listener, taps do nothing.
        with(holder.itemView) {
            tag = item
            setOnClickListener {
                mListener?.onListClick(item)
            }
        }
        // The image URL is APIClient.BASE_URL with the item's user_image path appended. The
        // empty_profile drawable shows until the image loads.
        Glide.with(holder.context)
            .load(APIClient.BASE_URL + item.user_image)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
            .into(holder.imageViewProfile)
    }



    override fun getItemCount(): Int = mValues.size

    /**
     * Looks up the row's views once per holder, so binding does not repeat the findViewById calls.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageViewProfile: CircleImageView =mView.findViewById(R.id.imageViewProfile)
        val textViewName: TextView =mView.findViewById(R.id.textViewName)
        val textViewClassName: TextView =mView.findViewById(R.id.textViewClassName)
        val viewOnline: View =mView.findViewById(R.id.viewOnline)
        val context: Context = itemView.context
    }
    interface OnListClickListener {
        fun onListClick(item: OnlineViewersModel)
    }
}
