/*
 * Feeds a RecyclerView with a student's online class rows, plus an optional loading row at the end
 * for paging. Callers add pages with addData, empty the list with clearData and toggle hasLoading.
 * The adapter keeps its own list and sends the matching insert, remove or full-change notice for
 * each change. getItemViewType and getItemCount both place the loading row just past the last
 * class, and onBindViewHolder fills only class rows. A tapped class row passes its item to the
 * listener.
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
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import java.util.ArrayList
import java.util.Calendar

class SubjectOnlineClassesAdapter(private val mListener: OnlineClassesStudentFragment.OnListClickListener?) :
    RecyclerView.Adapter<SubjectOnlineClassesAdapter.ViewHolder>() {

    /**
     * Only addData and clearData change this list, and each one notifies the view afterwards.
     */
    private val mValues: ArrayList<OnlineClassModel> = ArrayList()
    /**
     * Setting the same value again is ignored, so no duplicate insert or remove is sent. The row's
     * index is mValues.size, so with 10 classes it is inserted or removed at 10.
     */
    var hasLoading: Boolean = false
        set(value) { // the loading row comes or goes after the last class
            if (field == value) return
            field = value
            if (value) notifyItemInserted(mValues.size) else notifyItemRemoved(mValues.size)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // View type 1 is the loading row from getItemViewType; every other type gets the class
        // layout.
        val view: View = if (viewType == 1) {
            LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_online_class_new, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only class rows are bound, so here position indexes mValues directly.
        if (holder.itemViewType == 2) {
            val mItem = mValues[position]
            holder.textViewName!!.text = mItem.name
            // target_type 0 adds the division after the class name; any other value shows only
            // subject and class.
            if (mItem.target_type == 0) {
                holder.textViewSubject!!.text = mItem.subject_name+" | "+mItem.class_name + " " + mItem.division_name
            } else {
                holder.textViewSubject!!.text = mItem.subject_name+" | "+mItem.class_name
            }
            holder.textViewTopic!!.text = mItem.online_class_topic

            // A status 0 class with no link takes its preview from LIVE_PREVIEW_URL. Every other
            // case takes it from BUCKET_PREVIEW_BASE_URL. Either way the class code plus .png is
            // appended.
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
            Glide.with(holder.context)
                .load(live_PREVIEW_URL + mItem.online_class_code + ".png")
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.player_placeholder)
                        .dontAnimate()
                )
                .into(holder.imageViewVideo!!)

            Glide.with(holder.itemView.context)
                .load(APIClient.BASE_URL + mItem.photo)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.empty_profile)
                        .dontAnimate()
                )
                .into(holder.imageViewProfile!!)

            // The schedule block needs status 1 and the live badge below needs status 0, so the
            // two are never shown together.
            if (mItem.online_class_status == 1 && mItem.online_class_link.isNullOrEmpty()) {
                holder.layout_schedule!!.visibility = View.VISIBLE
                //0000-00-00 00:00:00
                if (mItem.online_class_stime != null) {
                    holder.textViewDate!!.text = getFormatedDate(mItem.online_class_stime!!)
                    val time = SMSUtils.changeDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        "hh:mm a",
                        mItem.online_class_stime!!
                    )

                    // A start time of exactly midnight formats as 12:00 AM and is shown as "-".
                    if (time == "12:00 AM") {
                        holder.textViewStartTime!!.text = "-"
                    } else {
                        holder.textViewStartTime!!.text = time
                    }
                }
            } else {
                holder.layout_schedule!!.visibility = View.GONE
            }

            // The created time is filled whatever the status.
            holder.textViewTime!!.text = SMSUtils.getFormatedTime(
                holder.context,
                "yyyy-MM-dd HH:mm:ss",
                mItem.created_at
            )


            // If the blink animation fails to load, the exception is dropped and the badge stays
            // visible without blinking.
            if (mItem.online_class_status == 0 && mItem.online_class_link.isNullOrEmpty()) {
                holder.textViewLive!!.visibility = View.VISIBLE

                try {
                    holder.textViewLive.animation = AnimationUtils.loadAnimation(
                        holder.context,
                        R.anim.blink_anim
                    )
                } catch (e: java.lang.Exception) {
                }
            } else {
                holder.textViewLive!!.visibility = View.GONE
            }

            // The tag and click listener are reset on every bind, so a recycled row refers to the
            // item now at its position.
            holder.itemView.tag = mItem
            holder.itemView.setOnClickListener {
                mListener?.onListClick(mItem)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The loading row exists only while hasLoading is true and sits one past the last class.
        if (mValues.size == position && hasLoading) {
            return 1
        }
        return 2
    }

    override fun getItemCount(): Int {
        // With 10 classes and hasLoading set, this returns 11.
        val count = if (hasLoading) {
            mValues.size + 1
        } else {
            mValues.size
        }
        return count
    }

    /**
     * The views are nullable, and onBindViewHolder dereferences them with !! only for class rows.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewName: TextView?
        val imageViewProfile: CircleImageView?
        val textViewTopic: TextView?
        val textViewSubject: TextView?
        val imageViewVideo: ImageView?
        val textViewLive: TextView?
        val textViewTime: TextView?
        val layout_schedule: LinearLayout?
        val textViewDate: TextView?
        val textViewStartTime: TextView?

        val context: Context = itemView.context

        init {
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
        }
    }

    /**
     * Returns "Today" when the date falls on the device's current day, else a month-and-day form.
     * Calendar.MONTH counts from zero, hence the plus one. Today's string goes through
     * changeDateFormat so both sides are compared in dd/MM/yyyy form.
     */
    fun getFormatedDate(date: String): String {
        val formatedTime: String?
        val calendar = Calendar.getInstance()
        val c_today = calendar[Calendar.DAY_OF_MONTH].toString() + "/" + (calendar[Calendar.MONTH] + 1).toString() + "/" + calendar[Calendar.YEAR]
        val c_datetime = SMSUtils.changeDateFormat("dd/MM/yyyy", "dd/MM/yyyy", c_today)

        val cal_time = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", date)

        formatedTime = if (cal_time.equals(c_datetime)) {
            "Today"
        } else {
            SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", date)
        }

        return formatedTime
    }

    /**
     * Counts classes only and leaves out the loading row that getItemCount includes.
     */
    fun getCount() :Int{
        return mValues.size
    }

    /**
     * The range starts at the old size. With 10 classes and 5 new ones, positions 10 to 14 are
     * inserted and a loading row moves to 15.
     */
    fun addData(listItems: ArrayList<OnlineClassModel>) {
        val start = mValues.size
        mValues.addAll(listItems)
        notifyItemRangeInserted(start, listItems.size)
    }

    /**
     * hasLoading is left unchanged, so a loading row can remain as the only item.
     */
    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }
}
