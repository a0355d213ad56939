/*
 * Binds a list of online class models to rows showing teacher name, topic, subject line, formatted
 * creation time, a live badge and a preview image. A tapped row hands its class to the listener.
 * The list is used as given: the adapter neither sorts nor changes it.
 */
package com.valvirix.sactin.eLearn.student

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R

/** A child's online classes, newest first: teacher, topic, subject, when it was set, and whether it is live now. */
class OnlineClassesStudentOldAdapter(private val mValues: ArrayList<OnlineClassModel>,
                                     private val mListener: StudentOnlineClassesOldActivity.OnListClickListener?) :
    RecyclerView.Adapter<OnlineClassesStudentOldAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_online_class_new, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        // A class with no link is treated as live, and this one flag decides both the badge and
        // where the preview image comes from.
        val live = item.online_class_link.isNullOrEmpty()
        holder.textViewName.text = item.name
        holder.textViewTopic.text = item.online_class_topic
        // The division is appended only for target_type 0, e.g. "Maths | 10 A" versus "Maths | 10"
        // for any other type.
        holder.textViewSubject.text = item.subject_name + " | " + item.class_name + if (item.target_type == 0) " " + item.division_name else ""
        holder.textViewTime.text = SMSUtils.getFormatedTime(holder.itemView.context, "yyyy-MM-dd HH:mm:ss", item.created_at)
        // The badge needs both no link and online_class_status 0, so a class with a link never
        // shows it.
        holder.textViewLive.visibility = if (live && item.online_class_status == 0) View.VISIBLE else View.GONE
        // The preview URL is the live or bucket base plus the class code and ".png", e.g. code abc
        // gives base + "abc.png". The placeholder shows while it loads, and dontAnimate turns off
        // the transition on recycled rows.
        Glide.with(holder.itemView.context)
            .load((if (live) APIClient.LIVE_PREVIEW_URL else APIClient.BUCKET_PREVIEW_BASE_URL) + item.online_class_code + ".png")
            .apply(RequestOptions().placeholder(R.drawable.player_placeholder).dontAnimate())
            .into(holder.imageViewVideo)
        // The listener may be null, in which case taps do nothing.
        holder.itemView.setOnClickListener { mListener?.onListClick(item) }
    }

    override fun getItemCount() = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewTopic: TextView = mView.findViewById(R.id.textViewTopic)
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val textViewTime: TextView = mView.findViewById(R.id.textViewTime)
        val textViewLive: TextView = mView.findViewById(R.id.textViewLive)
        val imageViewVideo: ImageView = mView.findViewById(R.id.imageViewVideo)
    }
}
