/*
 * A RecyclerView adapter that turns a list of OnlineClassModel items into teacher-side rows and
 * passes row taps to an optional listener. onCreateViewHolder inflates each row, and ViewHolder
 * looks up its child views once and keeps the row's context. onBindViewHolder fills the texts and
 * loads two images with Glide. It then shows or hides the live badge, schedule block and private
 * tag based on online_class_status, online_class_link and is_published. getFormatedDate is called
 * during binding to label the scheduled date.
 */
package com.valvirix.sactin.eLearn.teacher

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
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R

import java.util.Calendar

/**
 * The list is read by position and size only. When mListener is null, taps on a row or its more
 * icon do nothing.
 */
class OnlineClassesTeacherAdapter(private val mValues: List<OnlineClassModel>,
                                   private val mListener: OnlineClassListTeacherActivity.OnListClickListener?) :
    RecyclerView.Adapter<OnlineClassesTeacherAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_online_class_new, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.name
        holder.textViewSubject.text = item.subject_name
        // A target_type of 0 appends the division after the class, for example subject Maths,
        // class 8, division A gives "Maths | 8 A". Any other value shows only the subject and
        // class.
        if (item.target_type == 0) {
            holder.textViewSubject.text = item.subject_name + " | " + item.class_name + " " + item.division_name
        } else {
            holder.textViewSubject.text = item.subject_name + " | " + item.class_name
        }
        holder.textViewTopic.text = item.online_class_topic
        holder.imageViewMore.visibility = View.VISIBLE
        // holder.adapterPosition is read when the tap happens, not when the row is bound, so it
        // follows later moves in the adapter.
        holder.imageViewMore.setOnClickListener { view ->
            mListener?.onMoreClicked(item, holder.adapterPosition, holder.imageViewMore);
        }
        // Only status 0 with a null or empty link uses LIVE_PREVIEW_URL. Every other case uses
        // BUCKET_PREVIEW_BASE_URL. Either way, the image name is the class code plus ".png".
        var url = ""
        if (item.online_class_status == 0) {
            if (item.online_class_link.isNullOrEmpty()) {
                url = APIClient.LIVE_PREVIEW_URL;
            } else {
                url = APIClient.BUCKET_PREVIEW_BASE_URL;
            }
        } else {
            url = APIClient.BUCKET_PREVIEW_BASE_URL;
        }
        Glide.with(holder.context)
                .load(url + item.online_class_code + ".png")
                .apply(RequestOptions()
                        .placeholder(R.drawable.player_placeholder)
                        .dontAnimate()).into(holder.imageViewVideo);


        // The photo path is appended to BASE_URL. The placeholder is shown until Glide finishes
        // the load.
        Glide.with(holder.itemView.getContext())
                .load(APIClient.BASE_URL + item.photo)
                .apply(RequestOptions()
                        .placeholder(R.drawable.empty_profile)
                        .dontAnimate()).into(holder.imageViewProfile);

        // The schedule block appears only for status 1 with a null or empty link. If
        // online_class_stime is null, the date and start-time texts keep whatever this recycled
        // holder showed before.
        if (item.online_class_status == 1) {
            if (item.online_class_link.isNullOrEmpty()) {
                holder.layout_schedule.visibility = View.VISIBLE;
                val sTime = item.online_class_stime;
                if (sTime != null) {
                    holder.textViewDate.text = getFormatedDate(sTime);
                    val startTime = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "hh:mm a", sTime)
                    // A midnight start time is shown as unset
                    if (startTime.equals("12:00 AM")) {
                        holder.textViewStartTime.text = "-"
                    } else {
                        holder.textViewStartTime.text = startTime
                    }
                }
            } else {
                holder.layout_schedule.visibility = View.GONE;
            }
        } else {
            holder.layout_schedule.visibility = View.GONE;
        }
        // created_at is always reformatted, whatever the status.
        holder.textViewTime.text = SMSUtils.getFormatedTime(holder.context,"yyyy-MM-dd HH:mm:ss", item.created_at);
        // The same status-0, empty-link case that picks the live preview URL also shows the
        // blinking live badge. If loading the animation throws, the error is swallowed and the
        // badge stays visible without blinking.
        if (item.online_class_status == 0) {
            if (item.online_class_link.isNullOrEmpty()) {
                holder.textViewLive.visibility = View.VISIBLE
                try {
                    val blinkAnimation = AnimationUtils.loadAnimation(holder.context, R.anim.blink_anim)
                    holder.textViewLive.animation = blinkAnimation
                } catch (e: Exception) {

                }
            } else {
                holder.textViewLive.visibility = View.GONE
            }
        } else {
            holder.textViewLive.visibility = View.GONE
        }
        // An is_published of 0 shows the private tag. Any other value hides it.
        if (item.is_published == 0) {
            holder.textViewPrivate.visibility = View.VISIBLE
        } else {
            holder.textViewPrivate.visibility = View.GONE
        }
        // Each bind replaces the click listener, so a recycled row always reports its current
        // item.
        holder.itemView.tag = item
        holder.itemView.setOnClickListener { mListener?.onListClick(item) }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Returns "Today" when the date part of a "yyyy-MM-dd HH:mm:ss" string matches the device's
     * current day, and otherwise a "MMM dd" label. The current date is first built without zero
     * padding, for example day 5 of month 3 gives "5/3/", followed by the year. Reformatting it
     * through "dd/MM/yyyy" pads it to "05/03/", which makes the plain string comparison with the
     * reformatted input line up.
     */
    fun getFormatedDate(date: String): String {
        val curDate = Calendar.getInstance()
        val curDateStr: String = "" + curDate.get(Calendar.DAY_OF_MONTH) + "/" + (curDate
                .get(Calendar.MONTH) + 1) + "/" + curDate.get(Calendar.YEAR)
        val curDateStrForamt: String = SMSUtils.changeDateFormat("dd/MM/yyyy", "dd/MM/yyyy", curDateStr)

        val dateStrForamt: String = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", date)

        if (dateStrForamt.equals(curDateStrForamt)) {
            return "Today";
        } else {
            return SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", date);
        }
    }

    /**
     * Being an inner class gives the holder access to the adapter. The views are looked up once
     * here, so binding never repeats findViewById.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView
        val imageViewProfile: CircleImageView
        val textViewTopic: TextView
        val textViewSubject: TextView
        val imageViewVideo: ImageView
        val textViewLive: TextView
        val layout_schedule: LinearLayout
        val textViewDate: TextView
        val textViewStartTime: TextView
        val textViewTime: TextView
        val textViewPrivate: TextView
        val imageViewMore: ImageView
        val context : Context

        init {

            context = itemView.context;
            textViewName = mView.findViewById(R.id.textViewName)
            imageViewProfile = mView.findViewById(R.id.imageViewProfile)
            textViewTopic = mView.findViewById(R.id.textViewTopic)
            textViewSubject = mView.findViewById(R.id.textViewSubject)
            imageViewVideo = mView.findViewById(R.id.imageViewVideo)
            textViewLive = mView.findViewById(R.id.textViewLive)
            layout_schedule = mView.findViewById(R.id.layout_schedule)
            textViewDate = mView.findViewById(R.id.textViewDate)
            textViewStartTime = mView.findViewById(R.id.textViewStartTime)
            textViewTime = mView.findViewById(R.id.textViewTime)
            textViewPrivate = mView.findViewById(R.id.textViewPrivate);
            imageViewMore = mView.findViewById(R.id.imageViewMore)

        }
    }


}
