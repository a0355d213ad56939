/*
 * Binds a list of online class records to rows of a RecyclerView for a teacher. onCreateViewHolder
 * inflates one row layout, ViewHolder keeps references to its views, and onBindViewHolder fills
 * them from the record at that position. The status, link and publish fields decide whether the
 * schedule block, the live badge and the private label are shown. Row and "more" clicks go to an
 * optional listener, and getFormatedDate turns a start timestamp into "Today" or a month-day
 * label.
 */
package com.valvirix.sactin.eLearn.teacher

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import kotlinx.android.synthetic.main.list_item_online_class_new.view.*

import java.util.Calendar

/**
 * mValues backs every position and the item count; mListener may be null, and then clicks do
 * nothing.
 */
class OnlineClassesTeacherOldAdapter(private val mValues: List<OnlineClassModel>, private val mListener: OnlineClassListOldTeacherActivity.OnListClickListener?)
    : RecyclerView.Adapter<OnlineClassesTeacherOldAdapter.ViewHolder> () {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_online_class_new, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.name
        holder.textViewSubject.text = item.subject_name
        // A target_type of 0 adds the division after the class, so a row reads "Maths | 5 A"; any
        // other value gives "Maths | 5".
        if (item.target_type == 0) {
            holder.textViewSubject.text = item.subject_name +" | "+ item.class_name + " " + item.division_name
        }
        else {
            holder.textViewSubject.text = item.subject_name +" | "+ item.class_name
        }
        holder.textViewTopic.text = item.online_class_topic
        holder.imageViewMore.visibility = View.VISIBLE
        holder.imageViewMore.setOnClickListener {
            if (null != mListener) {
                // adapterPosition is read when the click happens, not taken from the position
                // passed to this bind.
                mListener.onMoreClicked(item, holder.adapterPosition, holder.imageViewMore)
            }
        }

        // The preview URL is the class code plus ".png" under the preview base URL; the profile
        // photo path is appended to BASE_URL, with a placeholder shown while loading.
        Glide.with(holder.context).load(APIClient.VIDEO_PREVIEW_BASE_URL + item.online_class_code + ".png").into(holder.imageViewVideo)
        Glide.with(holder.itemView.context)
            .load(APIClient.BASE_URL+ item.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile).dontAnimate())
            .into(holder.imageViewProfile)

        // The schedule block shows only for status 1 with no link; every other branch sets GONE,
        // because a recycled row keeps the visibility it had before.
        if (item.online_class_status == 1) {
            if (item.online_class_link.isNullOrEmpty()) {
                holder.layout_schedule.visibility = View.VISIBLE
                if (null != item.online_class_stime) {
                    holder.textViewDate.text = getFormatedDate(item.online_class_stime!!)
                    // Converts the stored 24-hour time to 12-hour form, so 14:30:00 becomes "02:30
                    // PM" and 00:00:00 becomes "12:00 AM".
                    val time = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "hh:mm a", item.online_class_stime!!)
                    // Midnight means no start time was set
                    if (time == "12:00 AM") {
                        holder.textViewStartTime.text = "-"
                    } else {
                        holder.textViewStartTime.text = time
                    }
                }
            } else {
                holder.layout_schedule.visibility = View.GONE
            }
        } else {
            holder.layout_schedule.visibility = View.GONE
        }

        holder.textViewTime.text = SMSUtils.getFormatedTime(holder.context, "yyyy-MM-dd HH:mm:ss", item.created_at)
        // The blinking live badge shows only for status 0 with no link; any error while loading
        // the animation is ignored and the badge stays visible.
        if (item.online_class_status == 0) {
            if (item.online_class_link.isNullOrEmpty()) {
                holder.textViewLive.visibility = View.VISIBLE
                try {
                    holder.textViewLive.animation = AnimationUtils.loadAnimation(holder.context, R.anim.blink_anim)
                }
                catch (e: Exception) {}
            } else {
                holder.textViewLive.visibility = View.GONE
            }
        } else {
            holder.textViewLive.visibility = View.GONE
        }

        // A record with is_published 0 is labelled private.
        if (item.is_published == 0) {
            holder.textViewPrivate.visibility = View.VISIBLE
        } else {
            holder.textViewPrivate.visibility = View.GONE
        }

        // The item is stored as the row's tag, and a row click passes the whole item to the
        // listener.
        with(holder.itemView) {
            tag = item
            setOnClickListener {
                mListener?.onListClick(item)
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName = mView.textViewName
        val imageViewProfile = mView.imageViewProfile
        val textViewTopic = mView.textViewTopic
        val textViewSubject = mView.textViewSubject
        val imageViewVideo = mView.imageViewVideo
        val textViewLive: TextView = mView.textViewLive
        val layout_schedule: LinearLayout = mView.layout_schedule
        val textViewDate: TextView = mView.textViewDate
        val textViewStartTime: TextView = mView.textViewStartTime
        val textViewTime: TextView = mView.textViewTime
        val imageViewMore = mView.imageViewMore
        val textViewPrivate: TextView = mView.textViewPrivate
        /**
         * This context is used for Glide loads, time formatting and the blink animation.
         */
        val context = itemView.context
    }

    /**
     * Today's date is built from Calendar as day/month/year and run through the same dd/MM/yyyy
     * conversion as the start date, so the two strings can be compared directly; a match gives
     * "Today" and anything else gives the "MMM dd" form.
     */
    fun getFormatedDate(date: String): String {
        val calendar: Calendar = Calendar.getInstance()
        var today: String = calendar.get(Calendar.DAY_OF_MONTH).toString() + "/" + (calendar.get(Calendar.MONTH) + 1).toString() + "/" + calendar.get(Calendar.YEAR).toString()
        today = SMSUtils.changeDateFormat("dd/MM/yyyy", "dd/MM/yyyy", today);
        if (SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", date) == today) {
            return "Today"
        } else {
            return SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", date)
        }
    }
}
