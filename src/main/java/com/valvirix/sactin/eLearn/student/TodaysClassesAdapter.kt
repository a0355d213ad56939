/*
 * Shows a given list of online classes as cards with topic, subject, a live badge or start time
 * and a rounded preview image. The list and listener come in through the constructor. The adapter
 * only reads the list, and getItemCount follows its current size. Each bind picks the badge,
 * schedule and preview source from online_class_status and whether online_class_link is empty. A
 * tap hands the item to OnListClickListener.
 */
package com.valvirix.sactin.eLearn.student

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import java.util.Calendar

class TodaysClassesAdapter(
    private val mValues: List<OnlineClassModel>,
    private val mListener: OnListClickListener?
) : RecyclerView.Adapter<TodaysClassesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_live_classes, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mItem = mValues[position]
        holder.textViewTopic.text = mItem.online_class_topic
        // A TextView must be selected to scroll as a marquee, for layouts that set that
        // ellipsizing.
        holder.textViewTopic.isSelected = true

        holder.textViewSubject.text = SMSUtils.CapitaliseFirst(mItem.subject_name)

        // The badge shows only for status 0 with no link. A failed animation load is swallowed,
        // leaving the badge shown but not blinking.
        if (mItem.online_class_status == 0) {
            if (mItem.online_class_link.isNullOrEmpty()) {
                holder.textViewLive.visibility = View.VISIBLE

                try {
                    holder.textViewLive.animation = AnimationUtils.loadAnimation(
                        holder.context,
                        R.anim.blink_anim
                    )
                } catch (e: java.lang.Exception) {
                }
            } else {
                holder.textViewLive.visibility = View.GONE
            }
        } else {
            holder.textViewLive.visibility = View.GONE
        }


        // The start time shows only for status 1 with no link, and midnight, formatted as 12:00
        // AM, becomes "-".
        if (mItem.online_class_status == 1 && mItem.online_class_link.isNullOrEmpty()) {
            holder.layout_schedule.visibility = View.VISIBLE
            //0000-00-00 00:00:00
            if (mItem.online_class_stime != null) {
                val time = SMSUtils.changeDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    "hh:mm a",
                    mItem.online_class_stime!!
                )
                if (time == "12:00 AM") {
                    holder.textViewStartTime.text = "-"
                } else {
                    holder.textViewStartTime.text = time
                }
            }
        } else {
            holder.layout_schedule.visibility = View.GONE
        }


        // The live URL is used only for status 0 with no link and the bucket URL otherwise. The
        // class code plus .png is appended.
        var live_PREVIEW_URL = APIClient.LIVE_PREVIEW_URL

        if (mItem.online_class_status == 0) {
            live_PREVIEW_URL = if (mItem.online_class_link.isNullOrEmpty()) {
                APIClient.LIVE_PREVIEW_URL
            } else {
                APIClient.BUCKET_PREVIEW_BASE_URL
            }
        } else {
            live_PREVIEW_URL = APIClient.BUCKET_PREVIEW_BASE_URL
        }

        // Cropping runs first, so the 20 px corners are cut from the image that already fills the
        // view.
        Glide.with(holder.context)
            .load(live_PREVIEW_URL + mItem.online_class_code + ".png")
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.player_placeholder)
                    .dontAnimate()
                    .transforms(CenterCrop(), RoundedCorners(20))
            )
            .into(holder.imageViewVideo)

        // These are reset on each bind so a recycled card reports the item now at its position.
        holder.itemView.tag = mItem
        holder.itemView.setOnClickListener {
            mListener?.onListClick(mItem)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Views are looked up once per holder as non-null types, so a layout missing one of these ids
     * fails when the holder is created.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTopic: TextView = mView.findViewById(R.id.textViewTopic)
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val textViewLive: TextView = mView.findViewById(R.id.textViewLive)
        val textViewStartTime: TextView = mView.findViewById(R.id.textViewStartTime)
        val imageViewVideo: ImageView = mView.findViewById(R.id.imageViewVideo)
        val layout_schedule: LinearLayout = mView.findViewById(R.id.layout_schedule)
        val context: Context = itemView.context
    }

    /**
     * Receives the bound item when its card is tapped.
     */
    interface OnListClickListener {
        fun onListClick(item: OnlineClassModel)
    }

    /**
     * Returns "Today" when the date falls on the device's current day, else month and day. Today
     * is built from the zero-based Calendar.MONTH plus one and passed through changeDateFormat so
     * both strings share the dd/MM/yyyy form.
     */
    fun getFormatedDate(date: String): String {
        val formatedTime: String?
        val calendar = Calendar.getInstance()
        val c_today =
            calendar[Calendar.DAY_OF_MONTH].toString() + "/" + (calendar[Calendar.MONTH] + 1).toString() + "/" + calendar[Calendar.YEAR]
        val c_datetime = SMSUtils.changeDateFormat("dd/MM/yyyy", "dd/MM/yyyy", c_today)

        val cal_time = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", date)

        formatedTime = if (cal_time.equals(c_datetime)) {
            "Today"
        } else {
            SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", date)
        }

        return formatedTime
    }
}
