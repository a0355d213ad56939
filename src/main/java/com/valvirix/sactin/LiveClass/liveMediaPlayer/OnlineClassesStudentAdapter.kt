/*
 * Binds a list of OnlineClassModel items into rows inflated from list_item_online_class_mobile.
 * Each bind fills the text fields, uses Glide to load a preview image named after the class code
 * and the poster's photo, and shows either a schedule block or a blinking live label. Which one
 * shows depends on online_class_status and on whether online_class_link is empty. A row click
 * passes that row's item to the optional listener, and the item is also stored as the row view's
 * tag. getFormatedDate supplies the schedule's date label.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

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

class OnlineClassesStudentAdapter(
    private val mValues: List<OnlineClassModel>,
    private val mListener: StudentOnlineClassesFragment.OnListClickListener?
) : RecyclerView.Adapter<OnlineClassesStudentAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_online_class_mobile, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every view whose visibility depends on the item is set in both branches, because holders are
     * reused for other positions and would otherwise keep a previous row's state.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewName.text = item.name
        holder.textViewSubject.text = item.subject_name
        holder.textViewClassName.text = item.class_name + " " + item.division_name
        holder.textViewTopic.text = item.online_class_topic
        Glide.with(holder.context)
            .load(APIClient.VIDEO_PREVIEW_BASE_URL + item.online_class_code + ".png")
            .into(holder.imageViewVideo)
        Glide.with(holder.itemView.context).load(APIClient.BASE_URL + item.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile).dontAnimate())
            .into(holder.imageViewProfile)
        // Status 1 with a null or empty link counts as scheduled. The date and start time are
        // written only when online_class_stime is non-null.
        if (item.online_class_status == 1 && item.online_class_link.isNullOrEmpty()) {
            holder.layout_schedule.visibility = View.VISIBLE
            item.online_class_stime?.let { sTime ->
                holder.textViewDate.text = getFormatedDate(sTime)
                val time =
                    SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "hh:mm a", sTime)
                // A start time that formats as midnight is shown as a dash instead of a clock
                // time.
                if (time == "12:00 AM") {
                    holder.textViewStartTime.text = "-"
                } else {
                    holder.textViewStartTime.text = time
                }
            }

        } else {
            holder.layout_schedule.visibility = View.GONE
        }
        holder.textViewTime.text = SMSUtils.getFormatedTime(
            holder.context,
            "yyyy-MM-dd HH:mm:ss",
            item.created_at
        )
        // Status 0 with a null or empty link shows the live label. If loading the blink animation
        // throws, the label stays visible without animation.
        if (item.online_class_status == 0 && item.online_class_link.isNullOrEmpty()) {
            holder.textViewLive.visibility = View.VISIBLE
            try {
                holder.textViewLive.animation =
                    AnimationUtils.loadAnimation(holder.context, R.anim.blink_anim)
            } catch (e: Exception) {

            }
        } else {
            holder.textViewLive.visibility = View.GONE
        }
        // The tag and click listener are replaced on every bind, so a reused row reports its
        // current item. With a null listener a click does nothing.
        with(holder.itemView) {
            tag = item
            setOnClickListener { mListener?.onListClick(item) }
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) :
        RecyclerView.ViewHolder(mView) {
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val textViewClassName: TextView = mView.findViewById(R.id.textViewClassName)
        val imageViewProfile: CircleImageView = mView.findViewById(R.id.imageViewProfile)
        val textViewTopic: TextView = mView.findViewById(R.id.textViewTopic)
        val textViewSubject: TextView = mView.findViewById(R.id.textViewSubject)
        val imageViewVideo: ImageView = mView.findViewById(R.id.imageViewVideo)
        val textViewLive: TextView = mView.findViewById(R.id.textViewLive)
        val layout_schedule: LinearLayout = mView.findViewById(R.id.layout_schedule)
        val textViewDate: TextView = mView.findViewById(R.id.textViewDate)
        val textViewStartTime: TextView = mView.findViewById(R.id.textViewStartTime)
        val textViewTime: TextView = mView.findViewById(R.id.textViewTime)
        /**
         * Captured once when the holder is created and reused for Glide, time formatting and
         * animation loading.
         */
        val context: Context = itemView.context
    }

    /**
     * Builds today's date as day/month/year from Calendar, adding 1 because Calendar months start
     * at 0. It normalises that string to dd/MM/yyyy through SMSUtils and compares it with the
     * input reformatted the same way. A match returns "Today". Otherwise the input becomes month
     * abbreviation plus two-digit day, for example "Mar 05".
     */
    fun getFormatedDate(date: String): String {
        val calToday = Calendar.getInstance()
        val today = calToday[Calendar.DATE].toString() + "/" +
                (calToday[Calendar.MONTH] + 1).toString() + "/" +
                calToday[Calendar.YEAR].toString()
        val formatedToday = SMSUtils.changeDateFormat("dd/MM/yyyy", "dd/MM/yyyy", today)
        val time =
            SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", date)
        return if (time == formatedToday) {
            "Today"
        } else {
            SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", date)
        }
    }


}
