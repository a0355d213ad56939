/*
 * Binds a list of MessageModel chat messages into rows of one layout, showing a text, an image or
 * a voice-player section chosen by message_type, and marks the current user's own messages with
 * "Me" and a separate bubble background. Row taps, long presses and image taps go to the optional
 * OnListClickListener. Voice playback state lives on the adapter: one shared MediaPlayer,
 * now_playing and previous_holder. Each ViewHolder's seek listener reads that shared player, and
 * play taps go to a click listener built from the adapter, holder and item.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.concurrent.TimeUnit

/**
 * userId is compared with each message's senderId to tell own messages apart, and mActivity is
 * used by the prepared listener to reach the UI thread.
 */
class MessagesAdapter(private val mValues: List<MessageModel>, private val mListener: OnListClickListener?, val mActivity: Activity?, private val userId: Int) : RecyclerView.Adapter<MessagesAdapter.ViewHolder>() {
    /**
     * One player for the whole list; every row's seek listener checks this same reference, so
     * dragging any seek bar acts on whatever is loaded here.
     */
    var mediaPlayer: MediaPlayer? = null
    var now_playing = ""
    /**
     * The progress loop started in onPrepared updates only this holder, and only while its
     * isplaying flag is true.
     */
    var previous_holder: ViewHolder? = null
    /**
     * Compared against message_type in onBindViewHolder; TYPE_DOC matches no branch there, so a
     * value of 4 is shown like any other unmatched value, as text.
     */
    private var TYPE_TEXT = 1
    private var TYPE_IMAGE = 2
    private var TYPE_VOICE = 3
    private var TYPE_DOC = 4
    /**
     * getItemViewType is not overridden, so viewType is always the default and every message uses
     * the same left-bubble layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_message_left, parent, false)
        return ViewHolder(view)
    }

    /**
     * Rows are recycled, so each branch sets the visibility of the content views itself; otherwise
     * an image or voice section from an earlier message could stay visible.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        if (item.message_type == TYPE_TEXT) {
            holder.textViewMessage.text = item.message
            holder.textViewMessage.visibility = View.VISIBLE
            holder.imageViewImage.visibility = View.GONE
            holder.layout_voice.visibility = View.GONE
        } else if (item.message_type == TYPE_IMAGE) {
            holder.textViewMessage.text = item.message
            holder.imageViewImage.visibility = View.VISIBLE
            holder.layout_voice.visibility = View.GONE
            // The grey placeholder is shown until the image loads, and on a recycled row it
            // replaces the previous message's picture.
            Glide.with(holder.context!!)
                    .load(item.image)
                    .apply(RequestOptions()
                            .placeholder(R.color.grey))
                    .into(holder.imageViewImage)
            // An image with an empty caption shows only the picture; e.g. message "" hides the
            // text view.
            if (item.message.length == 0) {
                holder.textViewMessage.visibility = View.GONE
            } else {
                holder.textViewMessage.visibility = View.VISIBLE
            }
        } else if (item.message_type == TYPE_VOICE) {
            // The message text is not reset here, but it stays hidden, so a recycled row's old
            // text is never shown.
            holder.layout_voice.visibility = View.VISIBLE
            holder.textViewMessage.visibility = View.GONE
            holder.imageViewImage.visibility = View.GONE
        } else { //default text
            holder.textViewMessage.text = item.message
            holder.textViewMessage.visibility = View.VISIBLE
            holder.imageViewImage.visibility = View.GONE
            holder.layout_voice.visibility = View.GONE
        }

        // Attached on every bind whatever the type; it can only be tapped when the image branch
        // made the view visible.
        holder.imageViewImage.setOnClickListener{
            mListener?.onImageCLick(item,holder.imageViewImage)
        }
        holder.textViewTime.text = SMSUtils.getFormatedTime(holder.context!!, item.created_at)
        // Own messages get the fixed label "Me" and the sender bubble; all others show senderName.
        if (item.senderId == userId) {
            holder.textViewName.text = "Me"
            holder.layout_chat.setBackgroundResource(R.drawable.left_chat_bubble_sender_bg)
        } else {
            holder.textViewName.text = item.senderName
            holder.layout_chat.setBackgroundResource(R.drawable.left_chat_bubble_bg)
        }
        val itemView = holder.itemView
        // Storing the item as the tag lets code that only has the row view get back its message.
        itemView.tag = item
        itemView.setOnClickListener {
            mListener?.onListClick(item)
        }
        // Returning true consumes the long press, so a normal click is not also delivered
        // afterwards.
        itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                mListener?.onListLongClick(item)
                return true
            }
        })
        // senderImage is appended to BASE_URL, so it is treated as a path relative to the API
        // host.
        Glide.with(holder.context)
                .load(APIClient.BASE_URL + item.senderImage)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(holder.imageViewProfile)
        // Reset runs before the listener is set, but the listener already set is this holder's
        // own, and with progress 0 and no touch it matches neither branch, so nothing else
        // happens.
        holder.appCompatSeekBar.progress = 0
        holder.appCompatSeekBar.setOnSeekBarChangeListener(holder.onseekchnagelistener)
        // The listener captures this adapter, the holder and the item, which the prepared listener
        // later reads back as play.adapter and play.holder.
        holder.imageViewPlay.setOnClickListener(MessagesAdapterOnBindViewHolderClosure3(this,holder,item))
    }





    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Inner so the seek listener can read the adapter's shared mediaPlayer.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewMessage: TextView = mView.findViewById(R.id.textViewMessage)
        val textViewName: TextView = mView.findViewById(R.id.textViewName)
        val imageViewProfile: CircleImageView = mView.findViewById(R.id.imageViewProfile)
        val layout_chat: ConstraintLayout = mView.findViewById(R.id.layout_chat)
        val textViewTime: TextView = mView.findViewById(R.id.textViewTime)
        val imageViewImage: ImageView = mView.findViewById(R.id.imageViewImage)
        val layout_voice: ConstraintLayout = mView.findViewById(R.id.layout_voice)
        var imageViewPlay: ImageView = mView.findViewById(R.id.imageViewPlay)
        var appCompatSeekBar: AppCompatSeekBar = mView.findViewById(R.id.appCompatSeekBar)
        var textViewVoiceTime: TextView = mView.findViewById(R.id.textViewVoiceTime)
        var textViewVoiceTotalTime: TextView = mView.findViewById(R.id.textViewVoiceTotalTime)
        var progressVoice: ProgressBar = mView.findViewById(R.id.progressVoice)
        val context: Context?
        var isplaying: Boolean = false

        /**
         * The seek bar max is the duration in milliseconds, so progress is a position in ms; e.g.
         * dragging to 75000 seeks there and shows 1 minute and 75 − 60 = 15 seconds as "01:15".
         */
        val onseekchnagelistener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromTouch: Boolean) {
                // fromTouch separates user drags from the progress the playback loop writes, which
                // must not pause the player.
                if (mediaPlayer != null && fromTouch) {
                    isplaying=false
                    mediaPlayer!!.pause()
                    imageViewPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp)
                    mediaPlayer!!.seekTo(progress)
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer!!.currentPosition.toLong())
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer!!.currentPosition.toLong()) - TimeUnit.MINUTES.toSeconds(minutes)
                    textViewVoiceTime.text = String.format("%02d:%02d", minutes, seconds)
                } else if (progress> 0) {
                    // playback finished: rewind to the start
                    if (mediaPlayer!=null&&!mediaPlayer!!.isPlaying) {
                        // Reached when the loop writes a position after the player has stopped
                        // playing; setting progress to 0 re-enters this listener but matches
                        // neither branch, so the rewind runs once.
                        mediaPlayer!!.pause()
                        mediaPlayer!!.seekTo(0)
                        appCompatSeekBar.progress=0
                        isplaying=false
                        imageViewPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp)
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer!!.currentPosition.toLong())
                        val seconds = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer!!.currentPosition.toLong()) - TimeUnit.MINUTES.toSeconds(minutes)
                        textViewVoiceTime.text = String.format("%02d:%02d", minutes, seconds)
                    }
                }
            }
            // Both tracking callbacks are left empty because all seek handling is done in
            // onProgressChanged.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        }

        init {
            context = mView.context
        }
    }

    /**
     * Callbacks for row taps, image taps with the tapped view, long presses, and voice play with
     * the views needed to drive a player.
     */
    interface OnListClickListener {
        fun onListClick(item: MessageModel);
        fun onImageCLick(item: MessageModel, imageView: ImageView);
        fun onListLongClick(item: MessageModel);
        fun onVoicePlayClicked(item: MessageModel, imageViewPlay: ImageView, appCompatSeekBar: AppCompatSeekBar, textViewVoiceTime: TextView, textViewVoiceTotalTime: TextView);
    }
}
