/*
 * Binds a list of OnlineClassModel items to RecyclerView rows inflated from
 * list_item_online_class_mobile. Each row gets name, subject, class and topic text, plus a preview
 * image and a profile photo loaded with Glide. Whether the schedule block and the blinking label
 * show depends on online_class_status together with whether online_class_link is empty. Row clicks
 * and more-icon clicks go to the optional listener, and nothing happens when it is null.
 * ViewHolder looks up the row's views once, so binding only sets values.
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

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
import com.valvirix.sactin.R

import java.util.Calendar

class OnlineClassesAdapter(private val mValues: List<OnlineClassModel>, private val mListener: OnlineClassListActivity.OnListClickListener?) : RecyclerView.Adapter<OnlineClassesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_online_class_mobile, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        holder.textViewName.text = item.name
        holder.textViewSubject.text = item.subject_name
        holder.textViewClassName.text = item.class_name + " " + item.division_name
        holder.textViewTopic.text = item.online_class_topic
        holder.imageViewMore.visibility = View.VISIBLE
        // The listener gets holder.adapterPosition read at click time rather than the bound
        // position, so it reflects moves since binding and can be RecyclerView.NO_POSITION while
        // the row is being removed.
        holder.imageViewMore.setOnClickListener(View.OnClickListener {
            mListener?.onMoreClicked(item, holder.adapterPosition, holder.imageViewMore)
        })
        // The preview URL is VIDEO_PREVIEW_BASE_URL followed by the class code and ".png".
        Glide.with(holder.context)
                .load(APIClient.VIDEO_PREVIEW_BASE_URL + item.online_class_code + ".png").into(holder.imageViewVideo);
        val view = holder.itemView
        // The photo path is appended to BASE_URL, empty_profile shows until the load completes,
        // and dontAnimate turns off Glide's transition for this load.
        Glide.with(view.context).load(APIClient.BASE_URL + item.photo)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile).dontAnimate()).into(holder.imageViewProfile)

        // The schedule block shows only when status is 1 and the link is null or empty; every
        // other branch sets GONE explicitly, because recycled rows keep the visibility left by
        // earlier items.
        if(item.online_class_status == 1){
            if(item.online_class_link == null || item.online_class_link!!.isEmpty()){
                holder.layout_schedule.visibility = View.VISIBLE
                if(item.online_class_stime != null){
                    holder.textViewDate.text = getFormatedDate(item.online_class_stime!!)
                    val startTime = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "hh:mm a", item.online_class_stime!!)
                    // A midnight start, formatted as "12:00 AM", is shown as "-"; any other time
                    // is shown as formatted, so a start of 14:30:00 shows "02:30 PM".
                    if(startTime == "12:00 AM"){
                        holder.textViewStartTime.text = "-"
                    } else {
                        holder.textViewStartTime.text = startTime
                    }
                }
            } else {
                holder.layout_schedule.visibility = View.GONE
            }
        } else {
            holder.layout_schedule.visibility = View.GONE
        }

        holder.textViewTime.text = SMSUtils.getFormatedTime(holder.context, "yyyy-MM-dd HH:mm:ss", item.created_at)

        // The blinking label appears only for status 0 with no link; the animation load sits in a
        // try, so if it throws, the label stays visible without blinking.
        if(item.online_class_status == 0) {
            if(item.online_class_link == null || item.online_class_link!!.isEmpty()) {
                holder.textViewLive.visibility = View.VISIBLE
                try {
                    holder.textViewLive.animation = AnimationUtils.loadAnimation(holder.context, R.anim.blink_anim)
                }catch (e: Exception){

                }
            } else {
                holder.textViewLive.visibility = View.GONE
            }
        } else {
            holder.textViewLive.visibility = View.GONE
        }

        // The item is kept as the row's tag and passed to onListClick when the row is tapped.
        view.tag = item
        view.setOnClickListener {
            // Send specific information back to the Activity
            mListener?.onListClick(item)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Returns "Today" when the server timestamp falls on the device's current date, otherwise a
     * short month-day form such as "Mar 05". The current date is built from Calendar with an
     * unpadded day and a one-based month (Calendar.MONTH is zero-based, so index 2 becomes 3). It
     * is then passed through the dd/MM/yyyy pattern so both sides are compared in the same form.
     */
    fun getFormatedDate(date: String): String? {
        val calendar = Calendar.getInstance()
        val current = calendar.get(Calendar.DATE).toString() + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR)
        val today = SMSUtils.changeDateFormat("dd/MM/yyyy", "dd/MM/yyyy", current)

        val cDate = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", date)
        if(cDate == today)
            return "Today"
        return SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", date)
    }

    /**
     * Finds each child view once per inflated row; context comes from itemView and serves Glide,
     * the blink animation and time formatting.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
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
        val imageViewMore: ImageView = mView.findViewById(R.id.imageViewMore)
        val context: Context = itemView.context

    }
}
