/*
 * Shows each FeedsModel in the list as a row with a name and a profile photo loaded by Glide, and
 * passes row taps to an optional listener. Each bind picks its data source from whether the item
 * has a student. Photo URLs are built by prefixing APIClient.BASE_URL to a stored path.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Feeds.FeedsModel
import com.valvirix.sactin.R

class FeedsLikedUsersAdapter(
    private val list: ArrayList<FeedsModel>,
    var listener: OnListClickListener?
) : RecyclerView.Adapter<FeedsLikedUsersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_liked_users_feed, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var imageViewProfile: ImageView = itemView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.imageViewProfile)
        var textViewName: TextView = itemView.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewName)
        var context: Context = itemView.context
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]

        // A non-null student supplies both the name and the photo; otherwise the name comes from
        // user and the photo from the item's own photo field.
        if (item.student!=null) {
            holder.textViewName.text=item.student.student_name
            // Glide shows empty_profile until the image loads.
            Glide.with(holder.context)
                .load(APIClient.BASE_URL + item.student.photo)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(holder.imageViewProfile)
        }
        else {
            holder.textViewName.text=item.user.name
            Glide.with(holder.context)
                .load(APIClient.BASE_URL + item.photo)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(holder.imageViewProfile)
        }



        // The listener is read when the tap happens, so a listener set after binding still
        // receives taps; with a null listener a tap does nothing.
        holder.itemView.setOnClickListener {
            listener?.onListClick(item)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    interface OnListClickListener {
        fun onListClick(item: FeedsModel)


    }
}
