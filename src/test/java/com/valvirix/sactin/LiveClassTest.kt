package com.valvirix.sactin

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MediaPlayerActivity1
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MessageModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MessagesAdapter
import com.valvirix.sactin.LiveClass.liveMediaPlayer.StudentOnlineClassesActivity
import com.valvirix.sactin.LiveClass.liveMediaPlayer.StudentOnlineClassesFragment
import com.valvirix.sactin.LiveClass.liveMediaPlayer.TrackSelectionDialog
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter
import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.CreateOnlineClassActivity
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.LiveVideoBroadcasterActivity
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubs.streaming.StreamingServer

class LiveClassTest : BackendTest() {

    @Before
    fun streamsAtTheStandIns() {
        // Clearing the set keeps a stream started in one test from making another test's
        // membership checks pass.
        StreamingServer.live.clear()
    }

    /** Signs in and opens the hub's "Live Classes" (a parent's for the child in [tab]). */
    private fun <T : Activity> open(mobile: String, role: Int, tab: Int = 0): T = start(openFromHub(mobile, role, "Live Classes", tab))

    /** Builds the screen that [from] started last, with the intent it started it with. */
    private fun <T : Activity> start(from: Activity): T = start(shadowOf(from).nextStartedActivity)

    private fun row(list: RecyclerView, position: Int): View {
        // The requested layout runs only when the main looper is idled. Without that there is no
        // holder for position, and the !! fails.
        list.scrollToPosition(position)
        shadowOf(getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Returns the list once it holds exactly count rows. Some tests call it only to wait for a new
     * count and ignore the result.
     */
    private fun classes(list: Activity, count: Int) = list.findViewById<RecyclerView>(R.id.recyclerView).also {
        waitFor { it.adapter?.itemCount == count }
    }

    /**
     * Works for a screen or the share dialog, since both use appCompatSpinnerSubject. The wait for
     * four entries makes sure the subjects have loaded before any selection is made.
     */
    private fun spinner(screen: Any) = (if (screen is Activity) screen.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
        else (screen as AlertDialog).findViewById(R.id.appCompatSpinnerSubject)!!).also { waitFor { it.adapter?.count == 4 } }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * The rows come back in stored order, so last() is the most recently added class.
     */
    private fun table() = server.table("online_classes").map { it.asJsonObject }

    /** Rows are newest first: George's live assembly, Mary's Maths recording, Mary's live English class. */
    @Test
    fun teacherBroadcastsHerOwnLiveClassAndWatchesTheOthers() {
        // Row 2 is the teacher's own live class, so tapping it starts the broadcaster for a result
        // under the list's REQ_CODE. Rows 0 and 1, another teacher's live class and her own
        // recording, start the player instead.
        val list = open<OnlineClassListActivity>("9000000002", 2)
        val rows = classes(list, 3)
        row(rows, 2).performClick()
        val broadcast = shadowOf(list).nextStartedActivityForResult
        assertEquals(LiveVideoBroadcasterActivity::class.java.name, broadcast.intent.component!!.className)
        assertEquals(list.REQ_CODE, broadcast.requestCode)
        for (other in 0..1) {
            row(rows, other).performClick()
            assertEquals(MediaPlayerActivity1::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun onlyTheOwnerOrThePrincipalMayDeleteAClass() {
        val mary = open<OnlineClassListActivity>("9000000002", 2)
        // For a class the user may not manage, the more button only shows a toast; no popup is
        // created, so the latest popup stays null.
        row(classes(mary, 3), 0).findViewById<View>(R.id.imageViewMore).performClick()
        assertEquals("You have no permission!", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowPopupMenu.getLatestPopupMenu())

        // This account may delete another teacher's class, and its popup for a live class hides
        // share.
        val george = open<OnlineClassListActivity>("9000000003", 2)
        val rows = classes(george, 3)
        row(rows, 2).findViewById<View>(R.id.imageViewMore).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertFalse(menu.menu.findItem(R.id.action_share).isVisible) // a live class has no recording to share
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_delete))
        // Confirming the dialog removes the class. The list drops to two rows, and the table keeps
        // ids 2 and 3, so the row at position 2 was id 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { rows.adapter!!.itemCount == 2 }
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(2, 3), table().map { it["id"].asInt })
    }

    @Test
    fun teacherSharesARecordingWithAnotherDivision() {
        val list = open<OnlineClassListActivity>("9000000002", 2)
        // Share on the recording (row 1) opens a dialog with the subject spinner. Pressing Done
        // while the prompt is still selected only shows a toast.
        row(classes(list, 3), 1).findViewById<View>(R.id.imageViewMore).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_share))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val subjects = spinner(dialog)
        dialog.findViewById<View>(R.id.buttonDone)!!.performClick()
        assertEquals("Please Choose a Subject !", ShadowToast.getTextOfLatestToast())

        // Choosing entry 3 appends a new row. It copies the recording's code, link and topic, and
        // takes division 2.
        subjects.setSelection(3) // English, III B
        dialog.findViewById<View>(R.id.buttonDone)!!.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Shared Successfully" }
        val shared = table().last()
        assertEquals(listOf(2, "maths-va-rec", "maths-va-rec.mp4", "Fractions"), listOf(shared["fk_int_class_division_id"].asInt,
            shared["vchr_online_class_code"].asString, shared["vchr_online_class_link"].asString, shared["vchr_online_class_topic"].asString))
        val recording = table().first { it["id"].asInt == 2 }
        // The start and end times are compared as raw JSON elements, so each must match the
        // recording's stored value exactly.
        for (time in listOf("date_online_class_stime", "date_online_class_etime")) assertEquals(recording[time], shared[time])
        // The list reloads to four rows, and the dialog has been dismissed.
        classes(list, 4)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun teacherCreatesAClassThenGoesLiveUntilSheEndsIt() {
        val list = open<OnlineClassListActivity>("9000000002", 2)
        list.findViewById<View>(R.id.layout_new_class).performClick()
        // Peeking does not remove the recorded request. Its intent is kept so the create screen's
        // result can be handed back later.
        val started = shadowOf(list).peekNextStartedActivityForResult()
        assertEquals(list.REQ_CODE, started.requestCode)
        val create = start<CreateOnlineClassActivity>(list)
        // Subject entry 2 plus a topic is enough to create the class. The test waits for the
        // create screen to start the broadcaster, then checks the new row's teacher subject and
        // user.
        spinner(create).setSelection(2) // Maths, V A
        create.findViewById<EditText>(R.id.editTextTopic).setText("Decimals")
        create.findViewById<View>(R.id.buttonCreateClass).performClick()
        waitFor { shadowOf(create).peekNextStartedActivity() != null }
        val created = table().last()
        assertEquals(listOf("Decimals", 2, 2), listOf(created["vchr_online_class_topic"].asString,
            created["fk_int_teacher_subject_id"].asInt, created["int_userid"].asInt))

        // Feeds the create screen's result code and intent back to the list as if it had returned,
        // which makes the list reload to four rows.
        shadowOf(list).receiveResult(started.intent, shadowOf(create).resultCode, shadowOf(create).resultIntent)
        classes(list, 4) // the new class listed

        // The broadcaster receives the new class's code and registers it with StreamingServer.
        val live = start<LiveVideoBroadcasterActivity>(create)
        val code = created["vchr_online_class_code"].asString
        assertEquals(code, live.mClass.online_class_code)
        assertTrue(code in StreamingServer.live)
        // Back asks for confirmation. The negative button keeps the stream live.
        live.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(code in StreamingServer.live)
        // The positive button removes the code, finishes the screen with RESULT_OK, and adds a
        // create_status extra to the result.
        live.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertFalse(code in StreamingServer.live)
        assertTrue(live.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(live).resultCode)
        assertTrue(shadowOf(live).resultIntent.hasExtra("create_status"))
    }

    @Test
    fun aClassNeedsASubjectATopicAndItsTimes() {
        val list = open<OnlineClassListActivity>("9000000002", 2)
        list.findViewById<View>(R.id.layout_new_class).performClick()
        val create = start<CreateOnlineClassActivity>(list)
        val button = create.findViewById<View>(R.id.buttonCreateClass)
        spinner(create)
        // Validation runs in order: the subject is checked first with a toast, then the topic with
        // a field error.
        button.performClick()
        assertEquals("Please Choose a Subject !", ShadowToast.getTextOfLatestToast())

        create.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject).setSelection(1)
        button.performClick()
        assertEquals("Please Enter A Topic", create.findViewById<EditText>(R.id.editTextTopic).error)

        create.findViewById<EditText>(R.id.editTextTopic).setText("Grammar")
        // With the start time emptied, creation fails with a toast. No screen starts and the table
        // keeps its three rows.
        create.findViewById<EditText>(R.id.editTextStartTime).setText("")
        button.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Failed to Create Online Class" }
        assertNull(shadowOf(create).nextStartedActivity)
        assertEquals(3, table().size)
    }

    @Test
    fun teacherEditsAClassKeepingItsTimes() {
        val list = open<OnlineClassListActivity>("9000000002", 2)
        val rows = classes(list, 3)
        // Editing row 2 (id 1) builds CreateOnlineClassActivity from the started intent. The
        // class's subject is preselected at entry 1, and the date and times appear in display
        // form.
        row(rows, 2).findViewById<View>(R.id.imageViewMore).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_edit))
        val started = shadowOf(list).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(CreateOnlineClassActivity::class.java, started.intent).setup().get()
        assertEquals(1, spinner(edit).selectedItemPosition)
        val fields = listOf(R.id.editTextDate, R.id.editTextStartTime, R.id.editTextEndTime).map { edit.findViewById<EditText>(it).text.toString() }
        assertEquals(listOf("15 Jan, 2030", "10:00", "11:00"), fields)
        edit.findViewById<EditText>(R.id.editTextTopic).setText("Poems and songs")
        // Only the topic is changed. The stored start, end and published flag must stay as they
        // were, with the times kept in their stored form rather than the display form.
        edit.findViewById<View>(R.id.buttonCreateClass).performClick()
        waitFor { edit.isFinishing }
        val saved = table().first { it["id"].asInt == 1 }
        assertEquals(listOf("Poems and songs", "2030-01-15 10:00:00", "2030-01-15 11:00:00", "1"), listOf("vchr_online_class_topic",
            "date_online_class_stime", "date_online_class_etime", "int_is_published").map { saved[it].asString }) // still published

        // After RESULT_OK the list reloads. The count stays 3, so the wait polls until row 2 shows
        // the new topic.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        waitFor { rows.adapter!!.itemCount == 3 && text(row(rows, 2), R.id.textViewTopic) == "Poems and songs" }
    }

    /** Anna opens the live classes for her first child and watches the class in [row]. */
    private fun watch(row: Int): MediaPlayerActivity1 = start(watching(row))

    /** The intent with which Anna's live classes start the player of the class in [row]. */
    private fun watching(row: Int): Intent {
        // Opens the parent's live classes on the second child's tab. The pager must start on page
        // 1, which shows its no-data view.
        val screen = open<StudentOnlineClassesActivity>("9000000001", 3, tab = 1)
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        waitFor { pager.adapter?.count == 2 }
        assertEquals(1, pager.currentItem)
        val riya = (pager.adapter as CustomViewPagerAdapter).getItem(1) as StudentOnlineClassesFragment
        waitFor { riya.view?.findViewById<View>(R.id.textViewNoData)?.visibility == View.VISIBLE } // III B has none

        // Page 0 lists three classes for the other child. The intent started by the row tap is
        // returned for the caller to build.
        pager.currentItem = 0
        val rahul = (pager.adapter as CustomViewPagerAdapter).getItem(0) as StudentOnlineClassesFragment
        waitFor { rahul.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 3 }
        row(rahul.requireView().findViewById(R.id.recyclerView), row).performClick()
        return shadowOf(screen).nextStartedActivity
    }

    /**
     * Walks a view and all its descendants depth first; it is used to reach the dialog's
     * CheckedTextView rows.
     */
    private fun views(view: View): Sequence<View> = sequenceOf(view) + ((view as? ViewGroup)?.children?.flatMap(::views) ?: emptySequence())

    @Test
    fun teacherBroadcastsWhileAParentWatchesAndChoosesTheQuality() {
        val list = open<OnlineClassListActivity>("9000000002", 2)
        row(classes(list, 3), 2).performClick()
        // The teacher's live class is broadcast first, so the player finds it in StreamingServer.
        val live = start<LiveVideoBroadcasterActivity>(list)

        // the device has a decoder for the stream's video
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.google.h264.decoder").setCapabilities(
            MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 480))
                .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileBaseline; level = CodecProfileLevel.AVCLevel4 }))
                .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
        // MediaCodecUtil caches decoder lookups. Clearing the cache lets the codec registered
        // above be seen when the player picks a decoder.
        MediaCodecUtil.clearDecoderInfoCache()

        val player = watch(2)
        // A live class plays from HLS_URL plus its code and ".m3u8".
        assertEquals(APIClient.HLS_URL + "english-va-live.m3u8", player.player!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        // Both the player and the broadcaster list the one viewer: the watching child with a class
        // name and a visible online dot.
        for (screen in listOf<Activity>(player, live)) {
            val viewers = screen.findViewById<RecyclerView>(R.id.recyclerViewViewers)
            waitFor { viewers.adapter?.itemCount == 1 }
            val rahul = row(viewers, 0)
            assertEquals(listOf("Rahul joseph", "V A"), listOf(text(rahul, R.id.textViewName), text(rahul, R.id.textViewClassName)))
            assertEquals(View.VISIBLE, rahul.findViewById<View>(R.id.viewOnline).visibility)
        }

        waitFor { TrackSelectionDialog.willHaveContent(player.trackSelector) } // the stream's two renditions
        player.findViewById<View>(R.id.imageViewQuality).performClick()
        shadowOf(getMainLooper()).idle()
        // The quality button opens TrackSelectionDialog. The rendition whose label contains "480"
        // is checked and applied with the positive button.
        assertTrue(player.isShowingTrackSelectionDialog)
        val dialog = player.supportFragmentManager.fragments.filterIsInstance<TrackSelectionDialog>().single().dialog as AlertDialog
        views(dialog.window!!.decorView).filterIsInstance<CheckedTextView>().single { "480" in it.text }.performClick()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        // The override is looked up on whichever renderer handles video, and it must select track
        // index 1 within that group.
        val info = player.trackSelector.currentMappedTrackInfo!!
        val video = (0 until info.rendererCount).single { info.getRendererType(it) == C.TRACK_TYPE_VIDEO }
        assertEquals(listOf(1), player.trackSelector.parameters.getSelectionOverride(video, info.getTrackGroups(video))!!.tracks.toList())
        assertFalse(player.isShowingTrackSelectionDialog)
    }

    @Test
    fun aRecordingPlaysFromTheBucketInTheQualityChosen() {
        val player = watch(1)
        // A recording plays from BUCKET_VIDEO_BASE_URL plus its link. For a recording the quality
        // button shows a plain list, and item 1 sets maxVideoHeight to 719.
        assertEquals(APIClient.BUCKET_VIDEO_BASE_URL + "maths-va-rec.mp4", player.player!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        player.findViewById<View>(R.id.imageViewQuality).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 0)
        assertEquals(719, player.trackSelector.parameters.maxVideoHeight)
        val viewers = player.findViewById<RecyclerView>(R.id.recyclerViewViewers)
        waitFor { viewers.adapter?.itemCount == 1 }
        assertEquals(View.GONE, row(viewers, 0).findViewById<View>(R.id.viewOnline).visibility) // no online dot after the class
    }

    @Test
    fun parentChatsWhileWatchingAndPlaysTheTeachersVoiceNote() {
        val player = watch(2)
        // The sent message and a voice note pushed into the class's messages node make two rows,
        // with the sender's own message labelled "Me".
        player.findViewById<EditText>(R.id.editTextMessage).setText("Good morning")
        player.findViewById<View>(R.id.buttonSend).performClick()
        val voice = "http://127.0.0.1/voice/1.mp3"
        // ShadowMediaPlayer needs media info registered for the voice URL, here 65,000 ms, before
        // that source can be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), ShadowMediaPlayer.MediaInfo(65_000, 0))
        MediaPlayerActivity1.classRef("english-va-live").child("messages").push()
            .setValue(MessageModel(message_type = 3, voice = voice, senderId = 2, senderName = "Mary Thomas"))
        val messages = player.findViewById<RecyclerView>(R.id.recyclerViewMessages)
        waitFor { messages.adapter?.itemCount == 2 }
        val mine = row(messages, 0)
        assertEquals(listOf("Me", "Good morning"), listOf(text(mine, R.id.textViewName), text(mine, R.id.textViewMessage)))

        val note = row(messages, 1)
        assertEquals("Mary Thomas", text(note, R.id.textViewName))
        assertEquals(View.VISIBLE, note.findViewById<View>(R.id.layout_voice).visibility)
        note.findViewById<View>(R.id.imageViewPlay).performClick()
        val adapter = messages.adapter as MessagesAdapter
        waitFor { adapter.mediaPlayer?.isPlaying == true }
        // 65,000 ms becomes the seek bar's max and displays as "01:05": 1 minute and 5 seconds.
        assertEquals(65_000, note.findViewById<SeekBar>(R.id.appCompatSeekBar).max)
        assertEquals("01:05", text(note, R.id.textViewVoiceTotalTime))
        // A second tap on play pauses the note.
        note.findViewById<View>(R.id.imageViewPlay).performClick()
        assertFalse(adapter.mediaPlayer!!.isPlaying)
    }

    @Test
    fun createOrUpdateTappedBeforeTheSubjectsArriveAsksForOne() {
        val list = open<OnlineClassListActivity>("9000000002", 2)
        row(classes(list, 3), 2).findViewById<View>(R.id.imageViewMore).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_edit))
        synchronized(server) { // the subjects come once the stand-in answers
            val edit = Robolectric.buildActivity(CreateOnlineClassActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
            // Inside the lock the class's subject has not arrived yet, so the edit screen's save
            // only asks for a subject.
            edit.findViewById<View>(R.id.buttonCreateClass).performClick() // the class's topic is there, its subject not yet
            assertEquals("Please Choose a Subject !", ShadowToast.getTextOfLatestToast())
            list.findViewById<View>(R.id.layout_new_class).performClick()
            val create = start<CreateOnlineClassActivity>(list)
            create.findViewById<EditText>(R.id.editTextTopic).setText("Decimals")
            // The toast is reset so the next assertion reads the new screen's toast rather than
            // the edit screen's. The new screen has no subjects yet either, so it also asks for
            // one, and the table keeps three rows.
            ShadowToast.reset()
            create.findViewById<View>(R.id.buttonCreateClass).performClick()
            assertEquals("Please Choose a Subject !", ShadowToast.getTextOfLatestToast())
        }
        assertEquals(3, table().size)
    }

    @Test
    fun leavingTheLiveClassesBeforeTheyArrive() {
        // The controller is kept so the screen can be paused, stopped and destroyed while the
        // Retry request is held by the lock.
        val screen = Robolectric.buildActivity(StudentOnlineClassesActivity::class.java, openFromHub("9000000001", 3, "Live Classes")).setup()
        val pager = screen.get().findViewById<ViewPager>(R.id.viewPager)
        waitFor { pager.adapter?.count == 2 }
        val rahul = (pager.adapter as CustomViewPagerAdapter).getItem(0) as StudentOnlineClassesFragment
        waitFor { rahul.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 3 }
        synchronized(server) { // the stand-in answers once the screen is gone
            rahul.requireView().findViewById<View>(R.id.buttonRetry).performClick()
            screen.pause().stop().destroy()
        }
        // Waiting one second gives the late reply time to arrive after the screen is gone. The
        // test passes only if nothing fails when it does.
        val end = System.currentTimeMillis() + 1000
        waitFor { System.currentTimeMillis() > end }
    }

    @Test
    fun aViewersRowShowsTheClassOfEachViewerItIsBoundTo() {
        val viewers = ViewersAdapter(listOf(OnlineViewersModel(2, 2, user_name = "Mary Thomas"),
            OnlineViewersModel(11, 3, user_name = "Rahul joseph", classname = "V A")), null, false)
        // Binds one holder first to a teacher with no class and then to a child with one. The
        // reused row must show the class name again.
        val row = viewers.onCreateViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        viewers.onBindViewHolder(row, 0) // a teacher: no class
        viewers.onBindViewHolder(row, 1) // the row reused for a child
        assertEquals(View.VISIBLE, row.textViewClassName.visibility)
    }

    @Test
    fun aPlayerLeftNoLongerFollowsTheClass() {
        val player = Robolectric.buildActivity(MediaPlayerActivity1::class.java, watching(2)).setup()
        val messages = player.get().findViewById<RecyclerView>(R.id.recyclerViewMessages).adapter!!
        val viewers = player.get().findViewById<RecyclerView>(R.id.recyclerViewViewers).adapter!!
        waitFor { viewers.itemCount == 1 }
        // After the player is destroyed, a new message and a new viewer written to the class's
        // node must not reach its adapters. The messages stay at 0 and the viewers stay at 1.
        player.pause().stop().destroy()
        val classRef = MediaPlayerActivity1.classRef("english-va-live")
        classRef.child("messages").push().setValue(MessageModel("Good morning", senderId = 2, senderName = "Mary Thomas"))
        classRef.child("viewers").child("2_3").setValue(OnlineViewersModel(3, 2, user_name = "George Mathew", is_online = true))
        shadowOf(getMainLooper()).idle()
        assertEquals(0 to 1, messages.itemCount to viewers.itemCount)
    }
}
