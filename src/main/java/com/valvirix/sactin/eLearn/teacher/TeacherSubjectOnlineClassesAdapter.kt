/*
 * Supplies a RecyclerView with a teacher's online class entries, drawing each as a card with name,
 * subject line, topic, preview thumbnail, profile photo, live badge, schedule and private label.
 * Callers grow the list with addData, drop one entry with removeValue, empty it with clearData,
 * and set hasLoading to add or remove one loading row after the last entry. getItemCount and
 * getItemViewType both read hasLoading and the list size, so the extra row sits at index
 * mValues.size only while the flag is true. Taps on a card or its more icon go to the optional
 * listener given to the constructor.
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

class TeacherSubjectOnlineClassesAdapter(private val mListener: OnlineClassesTeacherFragment.OnListClickListener?) : RecyclerView.Adapter<TeacherSubjectOnlineClassesAdapter.ViewHolder>() {
    /**
     * Backing list of class entries, owned by this adapter and created empty in the init block; it
     * never holds the loading row.
     */
    private val mValues: ArrayList<OnlineClassModel>
    var hasLoading = false
        set(value) { // the loading row comes or goes after the last class
            if (field == value) return
            field = value
            // The field is assigned before notifying so getItemCount already reports the new
            // count; with 5 classes the loading row is inserted or removed at position 5.
            if (value) notifyItemInserted(mValues.size) else notifyItemRemoved(mValues.size)
        }
    /**
     * Counts only class entries, unlike getItemCount, which adds one while the loading row is
     * shown.
     */
    val count: Int
        get() = mValues.size

    fun removeValue(position: Int) {
        // The position must be a valid index into mValues, otherwise removeAt throws
        // IndexOutOfBoundsException.
        mValues.removeAt(position)
        notifyItemRemoved(position)
    }

    fun addData(listItems: ArrayList<OnlineClassModel>) {
        // The old size is captured before addAll so the range starts at the previous end; 10
        // existing plus 5 new notifies positions 10 to 14, leaving any loading row after them.
        val size = mValues.size
        mValues.addAll(listItems)
        notifyItemRangeInserted(size, listItems.size)
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        // The loading layout lacks the card's view ids, so a ViewHolder built from it finds no
        // views and all its view fields are null.
        view = if (viewType == 1) {
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_loading, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_online_class_new, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only class rows are filled; the loading row needs no binding.
        if (holder.itemViewType == 2) {
            val item = mValues[position]
            val online_class_link = item.online_class_link
            holder.textViewName!!.text = item.name
            // A target_type of 0 adds the division name after the class name.
            if (item.target_type == 0) {
                holder.textViewSubject!!.text = item.subject_name + " | " + item.class_name + " " + item.division_name
            } else {
                holder.textViewSubject!!.text = item.subject_name + " | " + item.class_name
            }
            holder.textViewTopic!!.text = item.online_class_topic
            holder.imageViewMore?.visibility = View.VISIBLE
            // adapterPosition is read when the click happens, so it reflects the row's position
            // after earlier insertions or removals.
            holder.imageViewMore?.setOnClickListener { mListener?.onMoreClicked(item, holder.adapterPosition, holder.imageViewMore) }
            val thumb_path: String
            // A status 0 entry with no link uses the live preview base; every other entry uses the
            // bucket preview base, and the image path is that base plus the class code plus
            // ".png".
            if (item.online_class_status == 0) {
                thumb_path = if (online_class_link == null || online_class_link.isEmpty()) {
                    APIClient.LIVE_PREVIEW_URL
                } else {
                    APIClient.BUCKET_PREVIEW_BASE_URL
                }
            } else {
                thumb_path = APIClient.BUCKET_PREVIEW_BASE_URL
            }
            Glide.with(holder.context)
                    .load(thumb_path + item.online_class_code + ".png")
                    .apply(RequestOptions().placeholder(R.drawable.player_placeholder).dontAnimate())
                    .into(holder.imageViewVideo!!)
            Glide.with(holder.itemView.context)
                    .load(APIClient.BASE_URL + item.photo)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile).dontAnimate())
                    .into(holder.imageViewProfile!!)
            // The schedule block appears only for status 1 entries without a link.
            if (item.online_class_status == 1 && (online_class_link == null || online_class_link.isEmpty())) {
                holder.layout_schedule!!.visibility = View.VISIBLE
                if (item.online_class_stime != null) {
                    holder.textViewDate!!.text = getFormatedDate(item.online_class_stime!!)
                    val sttime = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "hh:mm a", item.online_class_stime!!)
                    // A start time of exactly midnight is shown as a dash.
                    if (sttime == "12:00 AM") holder.textViewStartTime!!.text = "-" else holder.textViewStartTime!!.text = sttime
                }
            } else {
                holder.layout_schedule!!.visibility = View.GONE
            }
            holder.textViewTime!!.text = SMSUtils.getFormatedTime(holder.context, "yyyy-MM-dd HH:mm:ss", item.created_at)
            // The live badge appears for status 0 entries without a link; if loading the blink
            // animation fails, the exception is ignored and the badge shows without blinking.
            if (item.online_class_status == 0 && (online_class_link == null || online_class_link.isEmpty())) {
                holder.textViewLive!!.visibility = View.VISIBLE
                try {
                    holder.textViewLive.animation = AnimationUtils.loadAnimation(holder.context, R.anim.blink_anim)
                } catch (e: Exception) {
                }
            } else {
                holder.textViewLive!!.visibility = View.GONE
            }
            // An is_published value of 0 shows the private label.
            if (item.is_published == 0) {
                holder.textViewPrivate?.visibility = View.VISIBLE
            } else {
                holder.textViewPrivate?.visibility = View.GONE
            }
            holder.itemView.tag = item
            holder.itemView.setOnClickListener { if (mListener != null) mListener.onListClick(item) }
        }
    }

    fun getFormatedDate(date: String): String {
        val cal = Calendar.getInstance()
        // Calendar months start at 0, so one is added; a month index of 6 becomes 7 in this
        // day/month/year string.
        val currentDate = cal[Calendar.DATE].toString() + "/" + (cal[Calendar.MONTH] + 1) + "/" + cal[Calendar.YEAR]
        // Reformatting the string pads it into the same dd/MM/yyyy pattern the item date is
        // reduced to, so the two can be compared as strings.
        val currentDateKey = SMSUtils.changeDateFormat("dd/MM/yyyy", "dd/MM/yyyy", currentDate)
        val dateKey = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", date)
        return if (dateKey == currentDateKey) {
            "Today"
        } else SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd", date)
    }

    override fun getItemCount(): Int {
        // One extra position is reported for the loading row while hasLoading is true.
        return if (hasLoading) mValues.size + 1 else mValues.size
    }

    // 1 is the trailing loading row, 2 a regular class row
    override fun getItemViewType(position: Int): Int {
        return if (mValues.size == position && hasLoading) 1 else 2
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * Each view is nullable because findViewById returns null on the loading layout, which has
         * none of these ids.
         */
        val textViewName: TextView? = itemView.findViewById(R.id.textViewName)
        val imageViewProfile: CircleImageView? = itemView.findViewById(R.id.imageViewProfile)
        val textViewTopic: TextView? = itemView.findViewById(R.id.textViewTopic)
        val textViewSubject: TextView? = itemView.findViewById(R.id.textViewSubject)
        val imageViewVideo: ImageView? = itemView.findViewById(R.id.imageViewVideo)
        val textViewLive: TextView? = itemView.findViewById(R.id.textViewLive)
        val layout_schedule: LinearLayout? = itemView.findViewById(R.id.layout_schedule)
        val textViewDate: TextView? = itemView.findViewById(R.id.textViewDate)
        val textViewStartTime: TextView? = itemView.findViewById(R.id.textViewStartTime)
        val imageViewMore: ImageView? = itemView.findViewById(R.id.imageViewMore)
        val textViewTime: TextView? = itemView.findViewById(R.id.textViewTime)
        val textViewPrivate: TextView? = itemView.findViewById(R.id.textViewPrivate)
        /**
         * Cached from itemView and used for Glide loads, the blink animation and time formatting
         * during binding.
         */
        val context: Context

        init {
            this.context = itemView.context
        }
    }

    init {
        mValues = ArrayList()
    }
}
