/*
 * Holds a class's chat messages in one list, with index 0 the newest. insert puts a new message at
 * the front, addData appends a page of older ones, and remove drops one. When hasLoading is set,
 * an extra row follows the last message and is bound as a loading view. Each message row shows
 * text, an image or a voice layout by message type, along with the sender's name and picture, and
 * wires its play button and long press.
 */
package com.valvirix.sactin.eLearn.student

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MessageModel
import com.valvirix.sactin.R

/** A class's chat, newest first (shown from the bottom up), with a loading row past the oldest while older ones are
 *  left. A voice message plays in its row, one at a time; a long press on a message hands it to [onLongClick]. */
class OnlineMessagesAdapter(val mActivity: Activity?, private val userId: Int, private val onLongClick: (MessageModel) -> Unit) :
    RecyclerView.Adapter<OnlineMessagesAdapter.ViewHolder>() {
    /**
     * Index 0 is the newest message; the loading row, when present, sits at index mValues.size.
     */
    private val mValues = ArrayList<MessageModel>()
    var mediaPlayer: MediaPlayer? = null
    var now_playing = ""
    var previous_holder: ViewHolder? = null
    /**
     * The setter refreshes the whole list because toggling it changes the item count by one.
     */
    var hasLoading = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** Older messages, after those shown. */
    fun addData(items: MutableList<MessageModel>) {
        mValues.addAll(items)
        notifyDataSetChanged()
    }

    /** A new message, before those shown. */
    fun insert(item: MessageModel) {
        // Only the inserted position is announced, so existing rows keep their views and shift
        // down by one.
        mValues.add(0, item)
        notifyItemInserted(0)
    }

    fun remove(item: MessageModel) {
        // Looks up the first element equal to item; if none matches, the call does nothing.
        val position = mValues.indexOf(item)
        if (position < 0) return
        mValues.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Type 1 is the loading row, reachable only through the extra position hasLoading adds: with
     * 20 messages, position 20 is loading and 0 to 19 are messages.
     */
    override fun getItemViewType(position: Int) = if (position == mValues.size) 1 else 2

    override fun getItemCount() = mValues.size + if (hasLoading) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context)
        .inflate(if (viewType == 1) R.layout.layout_loading else R.layout.list_item_message_left, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The loading row has nothing to bind and no message behind its position.
        if (holder.itemViewType == 1) return
        val item = mValues[position]
        holder.textViewMessage!!.text = item.message
        // Text is hidden for type 3 and for empty text, so a type 2 message with no caption shows
        // only its image.
        holder.textViewMessage.visibility = if (item.message_type == 3 || item.message.isEmpty()) View.GONE else View.VISIBLE
        holder.imageViewImage!!.visibility = if (item.message_type == 2) View.VISIBLE else View.GONE
        holder.layout_voice!!.visibility = if (item.message_type == 3) View.VISIBLE else View.GONE
        if (item.message_type == 2) Glide.with(holder.context).load(item.image).apply(RequestOptions().placeholder(R.color.grey)).into(holder.imageViewImage)
        holder.textViewTime!!.text = SMSUtils.getFormatedTime(holder.context, item.created_at)
        // The current user's own messages are labelled "Me" instead of showing the sender name.
        holder.textViewName!!.text = if (item.senderId == userId) "Me" else item.senderName
        Glide.with(holder.context).load(APIClient.BASE_URL + item.senderImage)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile!!)
        holder.imageViewPlay!!.setOnClickListener(OnlineMessagesAdapterOnBindViewHolderClosure3(this, holder, item))
        // Returning true consumes the long press.
        holder.itemView.setOnLongClickListener {
            onLongClick(item)
            true
        }
    }

    /**
     * Every view is nullable because the same holder type also wraps the loading layout; bind
     * dereferences them only for message rows.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewMessage: TextView? = mView.findViewById(R.id.textViewMessage)
        val textViewName: TextView? = mView.findViewById(R.id.textViewName)
        val textViewTime: TextView? = mView.findViewById(R.id.textViewTime)
        val imageViewProfile: CircleImageView? = mView.findViewById(R.id.imageViewProfile)
        val imageViewImage: ImageView? = mView.findViewById(R.id.imageViewImage)
        val layout_voice: View? = mView.findViewById(R.id.layout_voice)
        val imageViewPlay: ImageView? = mView.findViewById(R.id.imageViewPlay)
        val appCompatSeekBar: SeekBar? = mView.findViewById(R.id.appCompatSeekBar)
        val textViewVoiceTime: TextView? = mView.findViewById(R.id.textViewVoiceTime)
        val textViewVoiceTotalTime: TextView? = mView.findViewById(R.id.textViewVoiceTotalTime)
        val progressVoice: View? = mView.findViewById(R.id.progressVoice)
        val context: Context = mView.context
        /**
         * Holders are recycled, so this flag follows the row's view rather than a particular
         * message.
         */
        var isplaying = false
    }
}
