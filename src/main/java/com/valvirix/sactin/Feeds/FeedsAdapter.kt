/*
 * Binds posts to rows of a feed list, with one extra loading row at the end while hasLoading is
 * set. A row with a video path, or a live post, gets its own player built at bind time and
 * released on rebind or recycling, so a row never holds more than one. Likes change the row at
 * once before going to the listener, and most other taps go straight to it;
 * PlayerControlDispatcher and FeedsFragment.previous_player keep a single player playing across
 * rows, and the companion flags are shared by all instances.
 */
package com.valvirix.sactin.Feeds

import android.content.Intent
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
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

/** ExoPlayer 2.14 keeps the audio component on ExoPlayer, which the rows' players are. */
val Player.audioComponent: ExoPlayer.AudioComponent? get() = (this as? ExoPlayer)?.audioComponent

/** The posts of a feed; [review] shows the approve button, [profile] the edit/delete options of one's own posts
 *  (the plain feed offers deleting one's own posts). A video row plays in its own player, muted unless [isaudioon]. */
class FeedsAdapter(
    private val mValues: ArrayList<FeedsModel>,
    private val mListener: OnListClickListener,
    private val review: Boolean,
    private val profile: Boolean
) : RecyclerView.Adapter<FeedsAdapter.ViewHolder>() {

    /**
     * While true, video rows show their area but get no player.
     */
    var should_release_player = false
    var hasLoading = false
        /**
         * Renames the setter on the JVM so it does not clash with setHasLoading below, which
         * compiles to the same signature.
         */
        @JvmName("hasLoadingValue") set

    /**
     * Does not notify; callers need a notify afterwards for the loading row to appear or go.
     */
    fun setHasLoading(value: Boolean) {
        hasLoading = value
    }

    /**
     * Both change the list passed to the constructor in place and redraw everything.
     */
    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    fun addData(list: ArrayList<FeedsModel>) {
        mValues.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Posts only, without the loading row.
     */
    fun getCount() = mValues.size

    fun removeFeed(pos: Int) {
        mValues.removeAt(pos)
        notifyItemRemoved(pos)
    }

    override fun getItemCount() = mValues.size + if (hasLoading) 1 else 0

    /**
     * 0 for a post, 1 for the loading row: 5 posts with hasLoading give 6 rows, the last of type
     * 1.
     */
    override fun getItemViewType(position: Int) = if (position < mValues.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(LayoutInflater.from(parent.context)
        .inflate(if (viewType == 0) R.layout.list_item_feed else R.layout.layout_loading, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The loading row has no data to bind.
        if (position >= mValues.size) return
        val item = mValues[position]
        val context = holder.itemView.context
        // Student name first, then the user's name, else empty.
        holder.textViewName?.text = SMSUtils.CapitaliseFirst(item.student?.student_name ?: item.user.name ?: "")
        holder.textViewContent?.text = item.content
        // The post layout must have imageViewProfile, since it is asserted non-null.
        Glide.with(context).load(APIClient.BASE_URL + item.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(holder.imageViewProfile!!)
        holder.itemView.setOnClickListener { mListener.onListClick(item) }

        holder.imageViewFeed?.visibility = if (item.image_path != null) View.VISIBLE else View.GONE
        if (item.image_path != null) Glide.with(context).load(APIClient.FEED_BUCKET_URL + item.image_path).into(holder.imageViewFeed!!)
        holder.imageViewFeed?.setOnClickListener { mListener.onImageClicked(item, holder.imageViewFeed) }

        val live = item.source_type == FeedsFragment.FeedType.TYPE_LIVE
        // Releases any player this recycled row still holds before deciding whether to build a new
        // one.
        releasePlayer(holder)
        holder.layoutVideo?.visibility = if (item.video_path != null || live) View.VISIBLE else View.GONE
        if ((item.video_path != null || live) && !should_release_player) {
            holder.imageViewVideoThumbnail?.visibility = View.VISIBLE
            // Live posts play an HLS playlist, from HLS_URL while live_status is 1 and from
            // BUCKET_VIDEO_BASE_URL otherwise, each as base + live_stream + ".m3u8"; other videos
            // use FEED_BUCKET_URL and video_path.
            val url = if (live) (if (item.live_status == 1) APIClient.HLS_URL else APIClient.BUCKET_VIDEO_BASE_URL) + item.live_stream + ".m3u8"
                else APIClient.FEED_BUCKET_URL + item.video_path
            // prepare loads the media without starting it; playback is asked for through the
            // controls, which go through PlayerControlDispatcher.
            holder.player_view?.player = SimpleExoPlayer.Builder(context).build().apply {
                // Muting follows isaudioon as it is at bind time.
                volume = if (isaudioon) 1f else 0f
                addListener(FeedsAdapterViewHolderListenerClosure(holder))
                setMediaItem(MediaItem.fromUri(url))
                prepare()
            }
            holder.player_view?.setControlDispatcher(PlayerControlDispatcher())
        }
        // Live and recorded rows get different mute handlers.
        holder.imageViewMute?.setOnClickListener(
            if (live) FeedsAdapterOnBindViewHolderClosure9(holder) else FeedsAdapterOnBindViewHolderClosure7(holder))
        holder.imageViewFullScreen?.setOnClickListener { mListener.onVideoClicked(item) }

        holder.imageViewLike?.setImageResource(if (item.like_status == 1) android.R.drawable.star_big_on else android.R.drawable.star_big_off)
        holder.textViewLikes?.text = item.feed_like_count.toString()
        holder.imageViewLike?.setOnClickListener {
            // the row shows the new state at once; the listener saves it and counts it
            item.like_status = if (item.like_status == 1) 0 else 1
            holder.imageViewLike.setImageResource(if (item.like_status == 1) android.R.drawable.star_big_on else android.R.drawable.star_big_off)
            // The shown count is worked out from the stored count, which stays unchanged: with 4
            // likes, liking shows 5 and unliking again shows 4.
            holder.textViewLikes?.text = (item.feed_like_count + if (item.like_status == 1) 1 else -1).toString()
            // adapterPosition is NO_POSITION if the row has been removed meanwhile.
            mListener.onLikeClicked(item, holder.adapterPosition)
        }
        holder.textViewLikes?.setOnClickListener {
            context.startActivity(Intent(context, FeedLikedUsersActivity::class.java).putExtra("feeds", item))
        }

        holder.buttonApprove?.visibility = if (review) View.VISIBLE else View.GONE
        holder.buttonApprove?.text = if (item.publish_status == 1) "Withdraw" else "Approve"
        holder.buttonApprove?.setOnClickListener { mListener.onApproveClicked(item, holder.adapterPosition) }
        holder.imageViewOptions?.visibility = if (profile) View.VISIBLE else View.GONE
        holder.imageViewOptions?.setOnClickListener { mListener.onOptionClick(item, holder.imageViewOptions, holder.adapterPosition) }
        // A post is the user's own when its user_id matches the id of the user stored in
        // SharedPrefManager.
        val own = item.user_id == SharedPrefManager.getInstance(context).user.id
        holder.imageViewDelete?.visibility = if (own && !review && !profile) View.VISIBLE else View.GONE
        holder.imageViewDelete?.setOnClickListener { mListener.onDeleteClicked(item) }
    }

    /**
     * A row scrolled off frees its player at once rather than at its next bind.
     */
    override fun onViewRecycled(holder: ViewHolder) = releasePlayer(holder)

    private fun releasePlayer(holder: ViewHolder) {
        holder.player_view?.player?.release()
        // Cleared so the view no longer refers to the released player.
        holder.player_view?.player = null
    }

    /**
     * One holder for both row types: the loading layout has none of these views, hence all
     * nullable.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textViewName: TextView? = view.findViewById(R.id.textViewName)
        val textViewContent: TextView? = view.findViewById(R.id.textViewContent)
        val imageViewProfile: ImageView? = view.findViewById(R.id.imageViewProfile)
        val imageViewFeed: ImageView? = view.findViewById(R.id.imageViewFeed)
        val layoutVideo: View? = view.findViewById(R.id.layoutVideo)
        val player_view: PlayerView? = view.findViewById(R.id.player_view)
        val progressBar: View? = view.findViewById(R.id.progressBar)
        val imageViewVideoThumbnail: View? = view.findViewById(R.id.imageViewVideoThumbnail)
        val imageViewMute: View? = view.findViewById(R.id.imageViewMute)
        val imageViewFullScreen: View? = view.findViewById(R.id.imageViewFullScreen)
        val imageViewLike: ImageView? = view.findViewById(R.id.imageViewLike)
        val textViewLikes: TextView? = view.findViewById(R.id.textViewLikes)
        val buttonApprove: TextView? = view.findViewById(R.id.buttonApprove)
        val imageViewOptions: ImageView? = view.findViewById(R.id.imageViewOptions)
        val imageViewDelete: View? = view.findViewById(R.id.imageViewDelete)
    }

    /** Starting one video from its controls pauses the one that played before. */
    class PlayerControlDispatcher : DefaultControlDispatcher() {
        override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
            // Only a play request on a player other than the last one pauses that last one and
            // records the new one; pauses pass straight through.
            if (playWhenReady && FeedsFragment.previous_player !== player) {
                FeedsFragment.previous_player?.playWhenReady = false
                FeedsFragment.previous_player = player
            }
            return super.dispatchSetPlayWhenReady(player, playWhenReady)
        }
    }

    interface OnListClickListener {
        fun onApproveClicked(item: FeedsModel, position: Int)
        fun onVideoClicked(item: FeedsModel)
        fun onOptionClick(item: FeedsModel, imageViewOptions: ImageView, pos: Int)
        fun onImageClicked(item: FeedsModel, imageView: ImageView)
        fun onDeleteClicked(item: FeedsModel)
        fun onLikeClicked(item: FeedsModel, pos: Int)
        fun onCommentClicked(item: FeedsModel, position: Int)
        fun onListClick(item: FeedsModel)
    }

    companion object {
        /**
         * Global across all adapters; read each time a row's player is built.
         */
        var isaudioon = false
        var autoplay = true
    }
}
