/*
 * Drives the feed screens end to end against the test server held by BackendTest. Each test opens
 * the hub for a phone number and role code, taps rows, dialogs, popups and player controls, and
 * then checks both the views and the server's feeds and feed_likes tables. The private helpers
 * build on each other: list waits for a screen's FeedsAdapter to report a post count, row scrolls
 * a position into view and returns its bound item view, and contents reads the post text of each
 * row through row. post adds rows to the feeds table before the tests open a screen. Screens that
 * a tap starts are taken from the application's started-activity queue by started and built with
 * Robolectric.
 */
package com.valvirix.sactin

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.JsonObject
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Feeds.FeedLikedUsersActivity
import com.valvirix.sactin.Feeds.FeedsAdapter
import com.valvirix.sactin.Feeds.FeedsFragment
import com.valvirix.sactin.Feeds.FullScreenPlayerActivity
import com.valvirix.sactin.Feeds.PostReviewActivity
import com.valvirix.sactin.Feeds.ProfileFeedActivity
import com.valvirix.sactin.Feeds.UpdateFeedActivity
import com.valvirix.sactin.Feeds.VideoCache
import com.valvirix.sactin.LiveClass.liveMediaPlayer.TrackSelectionDialog
import com.valvirix.sactin.Startup.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

class FeedsTest : BackendTest() {
    /**
     * Phone number of the parent account. Every hub opened in this class uses it except the review
     * test's, which uses a teacher's number.
     */
    private val anna = "9000000001"

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Appends a published post owned by user 2 to the server's feeds table. The source type
     * follows from the video: post(4) stores type 1 with a null path, and post(4, "clip4.mp4")
     * stores type 2 with that path. The tests call it before opening any screen.
     */
    private fun post(id: Int, video: String? = null) = server.table("feeds").add(JsonObject().apply {
        addProperty("id", id)
        addProperty("fk_int_user_id", 2)
        addProperty("fk_int_student_id", 0)
        addProperty("vchr_feed_content", "Post $id")
        addProperty("vchr_feed_video_path", video)
        addProperty("int_feed_source_type", if (video == null) 1 else 2)
        addProperty("int_published_status", 1)
    })

    /**
     * Reads one column of every feeds row as a string, in table order, so edits and deletions are
     * checked at the server and not only on screen.
     */
    private fun feeds(field: String) = server.table("feeds").map { it.asJsonObject[field].asString }

    /** The list of [screen] once it shows [count] posts. */
    private fun list(screen: Activity, count: Int): RecyclerView {
        // MainActivity lists posts in recyclerViewFeeds. Every other screen passed here,
        // ProfileFeedActivity and PostReviewActivity, uses recyclerViewReview.
        val list = screen.findViewById<RecyclerView>(if (screen is MainActivity) R.id.recyclerViewFeeds else R.id.recyclerViewReview)
        // getCount counts posts, which can differ from itemCount. With ten posts loaded and more
        // to come, this returns 10 while itemCount is 11. The frames call afterwards lets the list
        // lay out the new rows.
        waitFor { (list.adapter as FeedsAdapter?)?.getCount() == count }
        frames()
        return list
    }

    private fun row(list: RecyclerView, position: Int): View {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder. The
        // row is scrolled into view and frames run first; without this, the !! would throw for
        // off-screen rows.
        list.scrollToPosition(position)
        frames()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Visits each post position through row, so it also reads lists longer than the screen.
     */
    private fun contents(list: RecyclerView) = (0 until (list.adapter as FeedsAdapter).getCount()).map { text(row(list, it), R.id.textViewContent) }

    /**
     * Takes the latest dialog shown. The cast throws if that dialog is not a framework
     * AlertDialog.
     */
    private fun confirm() = ShadowDialog.getLatestDialog() as android.app.AlertDialog

    /**
     * Pops the next intent the application started. Each call consumes one, so the calls must
     * follow the taps in the same order.
     */
    private fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Builds FullScreenPlayerActivity through setup with the video_url and usecache extras, the
     * same extras the feed's full-screen button is checked to send.
     */
    private fun player(url: String, cache: Boolean = true) = Robolectric.buildActivity(FullScreenPlayerActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FullScreenPlayerActivity::class.java).putExtra("video_url", url).putExtra("usecache", cache)).setup().get()

    @Test
    fun theHubsFeedShowsThePublishedPostsAndAParentLikesOneAndOpensItsPhoto() {
        val feed = list(hub(anna, SMSUtils.PARENT_CODE), 2)
        assertEquals(listOf("Rahul's science project", "Sports day"), contents(feed))
        assertEquals("Rahul joseph", text(row(feed, 0), R.id.textViewName))
        val sports = row(feed, 1)
        // The second row, Sports day, starts with one like in feed_likes. The tap below must raise
        // the table to two rows and the label to 2.
        assertEquals("1", text(sports, R.id.textViewLikes))
        sports.findViewById<View>(R.id.imageViewLike).performClick()
        waitFor { server.table("feed_likes").size() == 2 }
        assertEquals("2", text(sports, R.id.textViewLikes))
        // A fresh MainActivity reloads the feed, so its count of 2 shows the like reached the
        // server and was not only drawn on the tapped row.
        val again = row(list(Robolectric.buildActivity(MainActivity::class.java).setup().get(), 2), 1)
        assertEquals("2", text(again, R.id.textViewLikes))
        again.findViewById<View>(R.id.imageViewLike).performClick() // unlike
        waitFor { server.table("feed_likes").size() == 1 }
        assertEquals("1", text(again, R.id.textViewLikes))

        // Tapping the photo shows it in a popup window, not a new activity.
        again.findViewById<View>(R.id.imageViewFeed).performClick()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
    }

    @Test
    fun onlyOnesOwnPostIsDeletedFromTheFeedAndOnlyAfterConfirming() {
        val feed = list(hub(anna, SMSUtils.PARENT_CODE), 2)
        // Only the parent's own post, the first row, shows a delete icon. The second row's icon is
        // GONE.
        assertEquals(View.GONE, row(feed, 1).findViewById<View>(R.id.imageViewDelete).visibility)
        row(feed, 0).findViewById<View>(R.id.imageViewDelete).performClick()
        // Cancelling first shows the dialog alone deletes nothing. Only the positive button below
        // removes the row.
        confirm().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        row(feed, 0).findViewById<View>(R.id.imageViewDelete).performClick()
        confirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { (feed.adapter as FeedsAdapter).getCount() == 1 }
        // Ids 1 and 3 remain, so the deleted first row was post 2.
        assertEquals(listOf("1", "3"), feeds("id"))
    }

    @Test
    fun theFeedPlaysTheMiddleVideoOnScrollTogglesTheSoundAndOpensItFullScreen() {
        // Two video posts raise the published count to four, so list waits for 4 below.
        post(4, "clip4.mp4")
        post(5, "clip5.mp4")
        val main = hub(anna, SMSUtils.PARENT_CODE)
        val feed = list(main, 4)
        val first = feed.findViewHolderForAdapterPosition(0) as FeedsAdapter.ViewHolder
        // Scrolling by exactly the first row's height brings the second row into the place where
        // the test expects playback to move.
        feed.smoothScrollBy(0, first.itemView.height)
        settle()
        val second = feed.findViewHolderForAdapterPosition(1) as FeedsAdapter.ViewHolder
        val playing = second.player_view!!.player!!
        // FeedsFragment.previous_player is a static shared across the feed. After the scroll it
        // must be the second row's player, a different instance from the first row's, and set to
        // play.
        assertSame(playing, FeedsFragment.previous_player)
        assertNotSame(first.player_view!!.player, playing)
        assertTrue(playing.playWhenReady)

        // isaudioon is a static flag read by every row. The tap flips it and sets the volume to
        // match: if the sound was on, the volume becomes 0f, otherwise 1f.
        val sound = FeedsAdapter.isaudioon
        second.itemView.findViewById<View>(R.id.imageViewMute).performClick()
        assertEquals(!sound, FeedsAdapter.isaudioon)
        assertEquals(if (sound) 0f else 1f, (playing as ExoPlayer).audioComponent!!.volume)

        second.itemView.findViewById<View>(R.id.imageViewFullScreen).performClick()
        val intent = started()
        // The full-screen intent carries the bucket URL plus the second row's path, clip4.mp4, and
        // asks for the cache.
        assertEquals(APIClient.FEED_BUCKET_URL + "clip4.mp4", intent.getStringExtra("video_url"))
        assertTrue(intent.getBooleanExtra("usecache", false))
    }

    @Test
    fun theFeedLoadsItsNextPageAtTheEnd() {
        // Ten extra posts bring the published posts to 12, more than a first page of 10.
        for (id in 4..13) post(id)
        val feed = list(hub(anna, SMSUtils.PARENT_CODE), 10)
        assertEquals(11, feed.adapter!!.itemCount) // and the row that says more is coming
        // Scrolling far past the end reaches the last row. The remaining 2 posts then bring the
        // count to 12, and the extra row that announced more is gone, so itemCount equals
        // getCount.
        feed.scrollBy(0, 100_000)
        waitFor { (feed.adapter as FeedsAdapter).getCount() == 12 }
        assertEquals(12, feed.adapter!!.itemCount)
    }

    @Test
    fun myPostsAreLikedEditedAndDeleted() {
        // Opens My Posts from the hub, which shows only this parent's posts, newest first.
        val mine = open(hub(anna, SMSUtils.PARENT_CODE), "My Posts", ProfileFeedActivity::class.java)
        val list = list(mine, 2)
        // The collapsing toolbar shows the signed-in parent's name.
        assertEquals("Anna Joseph", mine.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).title)
        assertEquals(listOf("Riya's drawing", "Rahul's science project"), contents(list))
        row(list, 0).findViewById<View>(R.id.imageViewLike).performClick()
        waitFor { server.table("feed_likes").size() == 2 }

        row(list, 0).findViewById<View>(R.id.imageViewOptions).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // PopupMenu taps are delivered by calling the listener the shadow kept, with the chosen
        // item, as a real tap would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.edit))
        val edit = Robolectric.buildActivity(UpdateFeedActivity::class.java, started()).setup().get()
        // The surrounding spaces are typed on purpose, because the content saved below is trimmed.
        edit.findViewById<TextView>(R.id.editTextDescription).text = "  Riya's painting "
        shadowOf(edit).clickMenuItem(R.id.action_save)
        waitFor { edit.isFinishing }
        // Index 2 is the third feeds row, which is the post shown first on this screen.
        assertEquals("Riya's painting", feeds("vchr_feed_content")[2])

        row(list, 1).findViewById<View>(R.id.imageViewOptions).performClick()
        ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(R.id.delete)) }
        confirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { (list.adapter as FeedsAdapter).getCount() == 1 }
        // Ids 1 and 3 remain, so the second row, Rahul's science project, was post 2.
        assertEquals(listOf("1", "3"), feeds("id"))
    }

    @Test
    fun whoLikedAPost() {
        val feed = list(hub(anna, SMSUtils.PARENT_CODE), 2)
        // Tapping the like count, not the heart, opens the screen of users who liked the post.
        row(feed, 1).findViewById<View>(R.id.textViewLikes).performClick()
        val likes = Robolectric.buildActivity(FeedLikedUsersActivity::class.java, started()).setup().get()
        // The header shows the like count at once. The users list fills from the server
        // afterwards, hence the wait below.
        assertEquals("1", text(likes.window.decorView, R.id.textViewLikedUsers))
        val users = likes.findViewById<RecyclerView>(R.id.recyclerViewlist)
        waitFor { users.adapter?.itemCount == 1 }
        frames()
        assertEquals("George Mathew", text(users.findViewHolderForAdapterPosition(0)!!.itemView, R.id.textViewName))
    }

    @Test
    fun theReviewApprovesAndWithdrawsPostsWhichTheFeedThenShowsOrHides() {
        // A teacher account opens the review screen, which lists all three posts whether published
        // or not.
        val main = hub("9000000003", SMSUtils.TEACHER_CODE)
        val review = open(main, "Review Posts", PostReviewActivity::class.java)
        val list = list(review, 3)
        // Each button names the action still open: Approve for an unpublished post, Withdraw for a
        // published one.
        assertEquals(listOf("Approve", "Withdraw", "Withdraw"), (0..2).map { text(row(list, it), R.id.buttonApprove) })
        row(list, 0).findViewById<View>(R.id.buttonApprove).performClick()
        waitFor { text(row(list, 0), R.id.buttonApprove) == "Withdraw" }
        row(list, 2).findViewById<View>(R.id.buttonApprove).performClick()
        waitFor { text(row(list, 2), R.id.buttonApprove) == "Approve" }
        // Statuses in table order after one approval and one withdrawal. The approved post now has
        // status 1 and the withdrawn one 0.
        assertEquals(listOf("0", "1", "1"), feeds("int_published_status"))

        // A fresh feed shows only the two posts that are now published.
        val feed = list(Robolectric.buildActivity(MainActivity::class.java).setup().get(), 2)
        assertEquals(listOf("Riya's drawing", "Rahul's science project"), contents(feed))
    }

    @Test
    fun theFullScreenPlayerCachesAnHlsVideoRotatesAndOffersTheQualities() {
        // Builds an HLS master playlist with two variants. For 240 the bandwidth is 240 * 2000 =
        // 480000 and the resolution 240 * 4 / 3 = 320, giving 320x240. For 480 they are 960000 and
        // 640x480.
        val master = "#EXTM3U\n" + listOf(240, 480).joinToString("") {
            "#EXT-X-STREAM-INF:BANDWIDTH=${it * 2000},RESOLUTION=${it * 4 / 3}x$it,CODECS=\"avc1.42e01e\"\nclip_$it.m3u8\n" }
        // Pairs the master with one media playlist per variant. Each media playlist holds a single
        // 2-second segment and ends the list. All of them are stored under feeds/ for the server
        // to return.
        for ((path, content) in listOf("clip.m3u8" to master) + listOf(240, 480).map { "clip_$it.m3u8" to "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nclip_$it.ts\n#EXT-X-ENDLIST\n" })
            server.table("files").add(JsonObject().apply { addProperty("path", "feeds/$path"); addProperty("content", content) })
        val screen = player(APIClient.FEED_BUCKET_URL + "clip.m3u8")
        // A .m3u8 URL under the feed bucket gives an HLS source.
        assertTrue(screen.videoSource is HlsMediaSource)
        // A cache key ending in clip.m3u8 appears only once the playlist has passed through
        // VideoCache.
        waitFor { VideoCache.getInstance(screen).keys.any { it.endsWith("clip.m3u8") } }

        // Each tap toggles the requested orientation, first to landscape, then back to portrait.
        screen.findViewById<View>(R.id.screen_rotation).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.requestedOrientation)
        screen.findViewById<View>(R.id.screen_rotation).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.requestedOrientation)

        waitFor { // once the player knows the video's qualities
            // The tap is repeated on each poll, because it opens the quality dialog only once the
            // player has the video's tracks.
            screen.findViewById<View>(R.id.exo_settings).performClick()
            screen.supportFragmentManager.fragments.any { it is TrackSelectionDialog }
        }
    }

    @Test
    fun theFullScreenPlayerPlaysFilesProgressivelyAndManifestsAsDash() {
        // The URL's extension picks the source: .mp4 is progressive, .mpd is DASH, and a .m3u8
        // under HLS_URL is HLS even without the cache.
        assertTrue(player(APIClient.FEED_BUCKET_URL + "clip.mp4").videoSource is ProgressiveMediaSource)
        assertTrue(player(APIClient.FEED_BUCKET_URL + "clip.mpd").videoSource is DashMediaSource)
        assertTrue(player(APIClient.HLS_URL + "live.m3u8", cache = false).videoSource is HlsMediaSource)
    }

    @Test
    fun theFullScreenPlayerStartsALiveStreamAfreshWhenItFallsBehind() {
        val screen = player(APIClient.HLS_URL + "live.m3u8", cache = false)
        val behind = screen.player!!
        // Calls the error callback directly with the source error a live stream raises when
        // playback falls behind its window.
        screen.onPlayerError(ExoPlaybackException.createForSource(BehindLiveWindowException()))
        assertEquals(Player.STATE_IDLE, behind.playbackState) // the player that fell behind is stopped and let go
        assertNotSame(behind, screen.player)
    }
}
