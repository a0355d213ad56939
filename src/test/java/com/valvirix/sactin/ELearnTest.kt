/*
 * Drives the e-learning screens under Robolectric as a teacher or as a parent, walking from the
 * main hub to subject lists, class players and the live broadcaster. hub signs in and clicks a hub
 * entry. next builds whichever activity was started last and records its controller in screens, so
 * a test can later destroy or recreate that screen. list, row and tab wait until an adapter
 * reaches a count, then lay rows out so they can be read or clicked. Assertions read views,
 * toasts, server tables, the StreamingServer.live set and values fetched once through Firebase
 * queries.
 */
package com.valvirix.sactin

import android.app.Activity
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Conference.ChooseClassRoomActivity
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MediaPlayerActivity1
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MessageModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.CreateOnlineClassActivity
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.eLearn.student.OnlineClassPlayerActivity
import com.valvirix.sactin.eLearn.student.OnlineClassPlayerNewActivity
import com.valvirix.sactin.eLearn.student.OnlineClassSettingsBottomSheet
import com.valvirix.sactin.eLearn.student.OnlineClassWebrtcPlayerActivity
import com.valvirix.sactin.eLearn.teacher.AddOnlineClassAdminActivity
import com.valvirix.sactin.eLearn.teacher.LiveOnlineClassBroadcasterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.now
import stubs.streaming.StreamingServer
import java.io.File
import java.time.Duration

class ELearnTest : BackendTest() {
    /**
     * Mobile numbers the tests sign in with. hub treats only anna as a parent, and the subject
     * counts used with list switch on mary: 3 subjects for the teacher, 2 for the child.
     */
    private val mary = "9000000002"
    private val anna = "9000000001"
    /**
     * Filled only by next, keyed by the built activity, so a test holding just the Activity can
     * still pause, stop, destroy or recreate it through its controller.
     */
    private val screens = HashMap<Activity, ActivityController<*>>()

    /**
     * Runs before every test. It points the sactin.storage_dir property at a folder under the
     * app's files directory and empties StreamingServer.live, so streams left live by one test do
     * not show up in another test's checks.
     */
    @Before
    fun streamingServer() {
        System.setProperty("sactin.storage_dir", RuntimeEnvironment.getApplication().filesDir.path + "/storage")
        StreamingServer.live.clear()
    }

    /** Signs in and opens the hub's entry [title] (a parent's for Rahul), after [before]; returns the screen it starts. */
    private fun <T : Activity> hub(mobile: String, title: String, before: () -> Unit = {}): T {
        // Only anna counts as a parent, and the sign-in code follows from that; every other number
        // signs in as a teacher.
        val parent = mobile == anna
        signIn(mobile, if (parent) SMSUtils.PARENT_CODE else SMSUtils.TEACHER_CODE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A parent's children tabs fill in asynchronously, so this waits for two tabs and selects
        // the first one, making the hub list the first child's entries.
        if (parent) main.findViewById<TabLayout>(R.id.tabLayoutChildren).apply { await { tabCount == 2 }; selectTab(getTabAt(0)) }
        val list = main.findViewById<ListView>(R.id.listViewEntries)
        // Runs after the hub is built but before the click, so a test can change settings that the
        // opened screen reads when it starts, such as the base URL.
        before()
        // Clicks the first adapter item equal to title; first throws NoSuchElementException if no
        // entry carries that title.
        list.performItemClick(null, (0 until list.count).first { list.adapter.getItem(it) == title }, 0)
        return next(main)
    }

    /** Builds the screen that [from] started last, as Android would. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> next(from: Activity): T {
        // Some screens start the next one only after an asynchronous reply, so this polls until an
        // intent is waiting.
        await { shadowOf(from).peekNextStartedActivity() != null }
        // nextStartedActivity consumes the intent, so a later call on the same screen gets the
        // activity that screen started after this one.
        val intent = shadowOf(from).nextStartedActivity
        // Builds the class named by the intent's component with that intent and runs it through
        // setup. The unchecked cast means a wrong T only fails where the caller uses the result.
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
        return controller.get().also { screens[it] = controller }
    }

    /**
     * Each poll advances the main looper by 50 ms before checking done, so posted and delayed
     * callbacks get their turn to run; waitFor decides how long to keep polling.
     */
    private fun await(done: () -> Boolean) = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /**
     * Waits for exactly count items, so a list that overshoots the count keeps the wait going just
     * as one that falls short does.
     */
    private fun Activity.list(id: Int, count: Int) = findViewById<RecyclerView>(id).also { await { it.adapter?.itemCount == count } }

    /**
     * Scrolls to the position, then measures and lays the list out at a fixed 1080 by 1920, so
     * that RecyclerView creates a holder for it; the !! throws if the row is still not laid out.
     */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE read as not shown.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Yields the view tree lazily and depth first, each view before its children; a view that is
     * not a ViewGroup yields only itself.
     */
    private fun views(view: View): Sequence<View> = sequenceOf(view) + ((view as? ViewGroup)?.children?.flatMap(::views) ?: emptySequence())

    /**
     * The latest dialog must be an AlertDialog. After the click the main looper is drained, so the
     * click's effects are finished before the test goes on.
     */
    private fun confirm(yes: Boolean = true) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(if (yes) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The classes on the first tab of a subject home, once there are [count]. */
    private fun tab(home: Activity, count: Int): RecyclerView {
        // Page 0 of the pager. Its view exists only once the pager attaches the fragment, which is
        // why the next line waits on fragment.view.
        val fragment = (home.findViewById<ViewPager>(R.id.viewPager).adapter as CustomViewPagerAdapter).getItem(0) as Fragment
        await { fragment.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == count }
        return fragment.requireView().findViewById(R.id.recyclerView)
    }

    /** The class in [row] of a subject's classes, opened from the e-learning home of Mary or of Anna's Rahul. */
    private fun <T : Activity> openClass(mobile: String, subject: Int, count: Int, row: Int): T {
        val home = hub<Activity>(mobile, "E-Learning")
        // The subject index points into 3 subjects for the teacher and 2 for the child; count is
        // the number of classes expected on that subject's first tab.
        home.list(R.id.recyclerViewSubjects, if (mobile == mary) 3 else 2).row(subject).performClick()
        val classes = next<Activity>(home)
        tab(classes, count).row(row).performClick()
        return next(classes)
    }

    /**
     * Reads the online_classes table afresh on every call, so the rows reflect every change made
     * before the call.
     */
    private fun classes() = server.table("online_classes").map { it.asJsonObject }

    /** Adds a live class of Mary's English V A, from [time] to 23:00 that day. */
    private fun addClass(code: String, time: String) = server.table("online_classes").add(classes()[0].deepCopy().apply {
        // classes().size is read before the add, so with 3 rows the new id is 13; each further
        // call raises the next id by one.
        addProperty("id", 10 + classes().size)
        addProperty("vchr_online_class_code", code)
        addProperty("date_online_class_stime", time)
        // Replaces characters 11 to 18, the time part, so 2030-02-01 10:00:00 gives an end of
        // 2030-02-01 23:00:00.
        addProperty("date_online_class_etime", time.replaceRange(11, 19, "23:00:00"))
    })

    /**
     * Returns whatever onDataChange stored before addListenerForSingleValueEvent returned. The
     * result is null if the listener has not fired by then or if the query was cancelled.
     */
    private fun <T> value(query: Query, type: Class<T>): T? {
        var value: T? = null
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.getValue(type) }
            override fun onCancelled(error: DatabaseError) {}
        })
        return value
    }

    @Test
    fun teacherGoesLiveWithHerOwnClassFromASubjectUntilSheEndsIt() {
        // The teacher's first subject has one class, and opening it starts the broadcaster screen.
        val live = openClass<LiveOnlineClassBroadcasterActivity>(mary, 0, 1, 0)
        assertEquals("english-va-live", live.mClass.online_class_code)
        val status = MediaPlayerActivity1.classRef("english-va-live").child("live_status")
        assertTrue("english-va-live" in StreamingServer.live)
        // Going live registers the code with StreamingServer and sets live_status to 1.
        assertEquals(1L, value(status, Long::class.java))
        // Back asks for confirmation; declining leaves the screen running, and accepting finishes
        // it.
        live.onBackPressed()
        confirm(yes = false)
        assertFalse(live.isFinishing)
        live.onBackPressed()
        confirm()
        assertTrue(live.isFinishing)
        // The stream and live_status are checked only after the controller destroys the screen,
        // not just after it finishes.
        screens[live]!!.pause().stop().destroy()
        assertFalse("english-va-live" in StreamingServer.live)
        assertEquals(0L, value(status, Long::class.java))
    }

    @Test
    fun eLearningHomeOffersToRetryWhenTheServerCannotBeReached() {
        // The working base URL is kept so it can be restored once the failing first load has been
        // triggered.
        val base = System.getProperty("sactin.base_url")!!
        // Changes the URL to a loopback port and calls APIClient.clean inside before, so the home
        // screen's first request goes to that address.
        val home = hub<Activity>(mary, "E-Learning") { System.setProperty("sactin.base_url", "http://127.0.0.1:9"); APIClient.clean() }
        System.setProperty("sactin.base_url", base)
        APIClient.clean()
        // The retry offer is found by its RETRY text anywhere in the window's view tree, not by an
        // id.
        await { views(home.window.decorView).any { it is TextView && it.text == "RETRY" } }
        views(home.window.decorView).first { it is TextView && it.text == "RETRY" }.performClick()
        // With the URL restored, the retry loads all three of the teacher's subjects.
        assertEquals("English", home.list(R.id.recyclerViewSubjects, 3).row(0).text(R.id.textViewSubject))
    }

    @Test
    fun teacherShortcutsOpenPreviousAndAllClassesANewClassAndTheClassRoom() {
        // The early date places this class among the previous classes.
        addClass("grammar-old", "2020-01-10 10:00:00")
        val home = hub<Activity>(mary, "E-Learning")
        home.findViewById<View>(R.id.buttonPreviousClasses).performClick()
        // Each row's tag carries its OnlineClassModel, which is where the code is read from.
        assertEquals("grammar-old", (next<Activity>(home).list(R.id.recyclerView, 1).row(0).tag as OnlineClassModel).online_class_code)

        home.findViewById<View>(R.id.layout_all_onlineclasses).performClick()
        val all = next<Activity>(home)
        // Four rows: three fixture classes plus the added one. In this order, row 3 holds the
        // class with id 1, and its more button offers deletion.
        all.list(R.id.recyclerView, 4).row(3).findViewById<View>(R.id.imageViewMore).performClick()
        confirm()
        // Deletion shrinks the list to 3 and also removes the row from the table.
        all.list(R.id.recyclerView, 3)
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast())
        assertFalse(classes().any { it["id"].asInt == 1 })

        home.findViewById<View>(R.id.fabNewClass).performClick()
        // Only the class of the started intent is checked; it is consumed here, so the next check
        // sees the next click's intent.
        assertEquals(CreateOnlineClassActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.layout_class_room).performClick()
        assertEquals(ChooseClassRoomActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun classScheduledClassWiseWithAStreamKeyIsListedForTheTeacherAndTheChild() {
        val admin = hub<Activity>(mary, "Schedule a Class")
        val spinner = admin.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
        // Four spinner entries in the division-wise mode, but none chosen yet, so create is
        // refused with a toast.
        await { spinner.adapter?.count == 4 }
        admin.findViewById<View>(R.id.buttonCreateClass).performClick()
        assertEquals("Please Choose a Subject !", ShadowToast.getTextOfLatestToast())

        // Selecting the second tab installs a new adapter on the spinner, so the wait compares
        // adapter identity instead of a count.
        val divisionWise = spinner.adapter
        admin.findViewById<TabLayout>(R.id.tabLayout).apply { selectTab(getTabAt(1)) }
        await { spinner.adapter !== divisionWise }
        spinner.setSelection(2) // Maths (V)
        admin.findViewById<EditText>(R.id.editTextTopic).setText("Decimals")
        admin.findViewById<EditText>(R.id.editTextStreamKey).setText("obs-key")
        admin.findViewById<View>(R.id.buttonCreateClass).performClick()
        await { admin.isFinishing }
        val row = classes().last()
        // The stream key supplies both the code and the link: the code is the key itself and the
        // link is the key plus .mp4.
        assertEquals(listOf("obs-key", "obs-key.mp4", "1", "2", "2"), listOf("vchr_online_class_code", "vchr_online_class_link",
            "int_target_type", "int_video_type", "fk_int_teacher_subject_id").map { row[it].asString })
        // Only the first 10 characters of now(), the date, are compared, so the start time must
        // fall on today.
        assertTrue(row["date_online_class_stime"].asString.startsWith(now().take(10)))

        val home = hub<Activity>(mary, "E-Learning")
        home.findViewById<View>(R.id.layout_all_onlineclasses).performClick()
        // The teacher's all-classes list grows to four, with the new class first.
        assertEquals("Decimals", next<Activity>(home).list(R.id.recyclerView, 4).row(0).text(R.id.textViewTopic))
        val rahul = hub<Activity>(anna, "E-Learning")
        // The child sees the class among today's classes and first in the Maths tab, ahead of
        // Fractions.
        assertEquals("Decimals", rahul.list(R.id.recyclerViewTodaysClasses, 1).row(0).text(R.id.textViewTopic))
        rahul.list(R.id.recyclerViewSubjects, 2).row(1).performClick()
        val maths = tab(next(rahul), 2)
        assertEquals(listOf("Decimals", "Fractions"), (0..1).map { maths.row(it).text(R.id.textViewTopic) })
    }

    @Test
    fun childWatchesARecordingFromItsSubjectOrFromAllClassesAndDownloadsIt() {
        val home = hub<Activity>(anna, "E-Learning")
        val schedule = home.list(R.id.recyclerViewSchedule, 3)
        // Three schedule rows; the first row shows the Maths recording's time and subject.
        assertEquals(listOf("11 Jan, 10:00 AM", "Maths"), schedule.row(0).let { listOf(it.text(R.id.textViewTime), it.text(R.id.textViewSubject)) })
        home.list(R.id.recyclerViewSubjects, 2).row(1).performClick()
        val subject = next<Activity>(home)
        tab(subject, 1).row(0).performClick()
        // Opened from the subject tab, the recording plays in OnlineClassPlayerNewActivity.
        assertEquals("maths-va-rec", next<OnlineClassPlayerNewActivity>(subject).mClass.online_class_code)

        schedule.row(2).performClick() // view all
        val all = next<Activity>(home)
        all.list(R.id.recyclerView, 3).row(1).performClick()
        // Opened from all classes, the same recording plays in OnlineClassPlayerActivity.
        val player = next<OnlineClassPlayerActivity>(all)
        // The played URI is BUCKET_VIDEO_BASE_URL followed by the class link.
        assertEquals(APIClient.BUCKET_VIDEO_BASE_URL + "maths-va-rec.mp4", player.player!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        player.findViewById<View>(R.id.imageViewQuality).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 0)
        assertEquals(719, player.trackSelector.parameters.maxVideoHeight)

        // Shadow of the system DownloadManager, used to count and read the requests it was given.
        val downloads = shadowOf(player.getSystemService(DownloadManager::class.java))
        player.findViewById<View>(R.id.imageViewDownload).performClick()
        confirm(yes = false)
        // Declining the confirmation enqueues no request.
        assertEquals(0, downloads.requestCount)
        player.findViewById<View>(R.id.imageViewDownload).performClick()
        confirm()
        // The request id is not known, so this scans ids 0 to 999 for the first request present;
        // firstNotNullOf throws if none is found.
        assertEquals(APIClient.BUCKET_VIDEO_BASE_URL + "maths-va-rec.mp4", shadowOf((0L..999L).firstNotNullOf { downloads.getRequest(it) }).uri.toString())
    }

    @Test
    fun childScrollsASubjectsClassesToTheSecondPage() {
        // Eleven extra English classes on 1 to 11 Feb 2030 join the fixture's one, making 12.
        for (day in 1..11) addClass("english-$day", "2030-02-%02d 10:00:00".format(day))
        val home = hub<Activity>(anna, "E-Learning")
        home.list(R.id.recyclerViewSubjects, 2).row(0).performClick()
        val english = next<Activity>(home)
        // The list starts at 11 rows, a first page of 10 plus the loading row.
        tab(english, 11).apply { row(0); scrollBy(0, 10_000) } // a page and the loading row: scrolling down to it asks for the next page
        val classes = tab(english, 12)
        // After the second page all 12 classes are listed and the loading row is gone; 12 distinct
        // codes show the second page did not repeat the first.
        assertEquals(12, (0..11).map { (classes.row(it).tag as OnlineClassModel).online_class_code }.toSet().size)
    }

    @Test
    fun childWaitsForTheLiveClassAndChatsAPageAtATimeUntilCommentsClose() {
        val messages = MediaPlayerActivity1.classRef("english-va-live").child("messages")
        // 25 messages are pushed from the teacher's sender id before the child opens the player.
        for (i in 0 until 25) messages.push().setValue(MessageModel("message $i", senderId = 2, senderName = "Mary Thomas"))
        val player = openClass<OnlineClassPlayerNewActivity>(anna, 0, 1, 0)
        assertTrue(player.shown(R.id.textViewLiveStatus))
        await { server.table("online_class_views").size() == 1 }
        // Opening the player records one view, carrying the child's student id 11.
        assertEquals(11, server.table("online_class_views")[0].asJsonObject["student_id"].asInt)

        val chat = player.list(R.id.recyclerViewMessages, 21) // a page and the loading row
        // Messages run newest first, so row 0 holds message 24.
        assertEquals("message 24", chat.row(0).text(R.id.textViewMessage))
        chat.row(20) // scrolled up to the oldest: the page before it comes
        // 20 messages plus the remaining 5 make 25 items, with no loading row left.
        player.list(R.id.recyclerViewMessages, 25)
        assertEquals("message 0", chat.row(24).text(R.id.textViewMessage))

        player.findViewById<EditText>(R.id.editTextMessage).setText("Good morning")
        player.findViewById<View>(R.id.buttonSend).performClick()
        // The child's own message goes to the top and is named Me.
        assertEquals(listOf("Me", "Good morning"), chat.row(0).let { listOf(it.text(R.id.textViewName), it.text(R.id.textViewMessage)) })
        chat.row(1).performLongClick() // Mary's: not the child's to delete
        chat.row(0).performLongClick()
        confirm()
        player.list(R.id.recyclerViewMessages, 25)
        // 25 pushed, plus 1 sent, minus 1 deleted, leaves 25 nodes under messages.
        assertEquals(25, value(messages, Any::class.java).let { (it as Map<*, *>).size })

        val file = File(player.filesDir, "notes.txt").apply { writeText("page 12") }
        player.findViewById<View>(R.id.imageViewAttach).performClick()
        // Answers the picker started for a result with a file URI, as if the user had chosen that
        // file.
        shadowOf(player).receiveResult(shadowOf(player).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        player.list(R.id.recyclerViewMessages, 26)
        // The attachment arrives as a message whose text is a file URI; reading that file back
        // shows its content was stored.
        assertEquals("page 12", File(Uri.parse(chat.row(0).text(R.id.textViewMessage)).path!!).readText())

        val live = openClass<LiveOnlineClassBroadcasterActivity>(mary, 0, 1, 0)
        // Once the teacher goes live, the child's waiting status disappears.
        await { !player.shown(R.id.textViewLiveStatus) }
        await { player.shown(R.id.progress_video) } // it reloads the stream 5 s later
        shadowOf(live).clickMenuItem(R.id.action_settings)
        await { live.supportFragmentManager.fragments.any { it is OnlineClassSettingsBottomSheet } }
        live.supportFragmentManager.fragments.filterIsInstance<OnlineClassSettingsBottomSheet>().single().requireView().findViewById<SwitchCompat>(R.id.switchAllowComments).performClick()
        // Switching comments off in the teacher's settings sheet hides the child's send layout.
        assertFalse(player.shown(R.id.layout_send))
    }

    @Test
    fun todaysLiveClassPlaysOverWebrtcOnceTheTeacherIsLive() {
        // Today at 08:00 with an end of 23:00, so the class is listed among today's classes.
        addClass("english-today", now().take(10) + " 08:00:00")
        // Before the teacher is live, the WebRTC player shows the waiting status.
        val waiting = hub<Activity>(anna, "E-Learning").let { it.list(R.id.recyclerViewTodaysClasses, 1).row(0).performClick(); next<OnlineClassWebrtcPlayerActivity>(it) }
        await { waiting.shown(R.id.textViewLiveStatus) }

        // The teacher's first subject now has two classes, and row 0 is the new one.
        openClass<AppCompatActivity>(mary, 0, 2, 0)
        assertTrue("english-today" in StreamingServer.live)
        // A fresh player opened after the teacher is live starts without the status and lists the
        // child as a viewer.
        val player = hub<Activity>(anna, "E-Learning").let { it.list(R.id.recyclerViewTodaysClasses, 1).row(0).performClick(); next<OnlineClassWebrtcPlayerActivity>(it) }
        await { !player.shown(R.id.textViewLiveStatus) }
        val viewers = player.list(R.id.recyclerViewViewers, 1)
        assertEquals("Rahul joseph", viewers.row(0).text(R.id.textViewName))
    }

    @Test
    fun aSubjectsSecondPageIsInsertedBelowTheFirstForTheChildAndTheTeacher() {
        for (day in 1..11) addClass("english-$day", "2030-02-%02d 10:00:00".format(day))
        // The same flow runs for both users; only the subject count differs between them.
        for (mobile in listOf(anna, mary)) {
            val home = hub<Activity>(mobile, "E-Learning")
            home.list(R.id.recyclerViewSubjects, if (mobile == mary) 3 else 2).row(0).performClick()
            val classes = tab(next(home), 11).apply { row(0) }
            val reported = reports(classes)
            classes.scrollBy(0, 10_000)
            await { reported.isNotEmpty() }
            // With 10 classes plus the loading row at index 10, the next page replaces that row at
            // 10 with the last two classes.
            assertEquals(listOf("removed 10+1", "inserted 10+2"), reported) // the loading row goes, the last two come
        }
    }

    @Test
    fun aChildsPageThatFailedToLoadComesWithTheNextScroll() {
        for (day in 1..11) addClass("english-$day", "2030-02-%02d 10:00:00".format(day))
        val home = hub<Activity>(anna, "E-Learning")
        home.list(R.id.recyclerViewSubjects, 2).row(0).performClick()
        val english = next<Activity>(home)
        val classes = tab(english, 11).apply { row(0) }
        // While offline, the scroll's page request fails and only the no-network toast appears.
        offline { // the network gone
            classes.scrollBy(0, 10_000)
            await { ShadowToast.getTextOfLatestToast() == english.getString(R.string.no_network_message) }
        }
        // Scrolling up a little and then down again asks for the page once more; it loads, and the
        // list reaches 12.
        classes.scrollBy(0, -100)
        classes.scrollBy(0, 10_000)
        tab(english, 12)
    }

    @Test
    fun leavingASubjectBeforeItsClassesArrive() {
        val home = hub<Activity>(anna, "E-Learning")
        home.list(R.id.recyclerViewSubjects, 2).row(0).performClick()
        // The subject screen is built, shown and destroyed while the lock on server is held, so
        // anything else that synchronizes on server must wait until the screen is gone.
        synchronized(server) { // the stand-in answers once the screen is gone
            val classes = next<Activity>(home)
            val first = (classes.findViewById<ViewPager>(R.id.viewPager).adapter as CustomViewPagerAdapter).getItem(0) as Fragment
            // Waits for the first page's view before destroying, so that page's work has started.
            await { first.view != null }
            screens[classes]!!.pause().stop().destroy()
        }
        // Lets the looper run for one second of wall time after the lock is released, so late
        // replies reach the destroyed screen; the test passes if none of them throws.
        val end = System.currentTimeMillis() + 1000
        await { System.currentTimeMillis() > end }
    }

    @Test
    fun theCommentsSettingOutlivesARotation() {
        val live = openClass<LiveOnlineClassBroadcasterActivity>(mary, 0, 1, 0)
        shadowOf(live).clickMenuItem(R.id.action_settings)
        await { live.supportFragmentManager.fragments.any { it is OnlineClassSettingsBottomSheet } }
        // recreate rebuilds the activity as a rotation would, and the settings sheet must come
        // back through the new fragment manager.
        val turned = screens[live]!!.recreate().get() as AppCompatActivity
        await { turned.supportFragmentManager.fragments.any { it is OnlineClassSettingsBottomSheet } }
        turned.supportFragmentManager.fragments.filterIsInstance<OnlineClassSettingsBottomSheet>().single().requireView()
            .findViewById<SwitchCompat>(R.id.switchAllowComments).performClick()
        // The switch in the restored sheet still writes false to allow_comments.
        assertEquals(false, value(MediaPlayerActivity1.classRef("english-va-live").child("allow_comments"), Any::class.java))
    }

    @Test
    fun aScheduledClassOpenedToEditKeepsItsTimesAndIsUpdatedInPlace() {
        signIn(mary, SMSUtils.TEACHER_CODE)
        // The second fixture row is the teacher's Maths recording.
        val recording = Gson().fromJson(classes()[1], OnlineClassModel::class.java) // Mary's Maths recording, 11 Jan 2030, 10 to 11
        val intent = Intent(RuntimeEnvironment.getApplication(), AddOnlineClassAdminActivity::class.java).putExtra("class", recording)
        // The create click runs inside the lock on server, and at that point the refusal toast
        // shows that no subject is chosen.
        val edit = synchronized(server) { // its subject not there yet
            Robolectric.buildActivity(AddOnlineClassAdminActivity::class.java, intent).setup().get().apply {
                findViewById<View>(R.id.buttonCreateClass).performClick()
                assertEquals("Please Choose a Subject !", ShadowToast.getTextOfLatestToast())
            }
        }
        // The date and times shown come from the passed class.
        assertEquals(listOf("11 Jan, 2030", "10:00", "11:00"), listOf(R.id.editTextDate, R.id.editTextStartTime, R.id.editTextEndTime)
            .map { edit.findViewById<EditText>(it).text.toString() })
        val spinner = edit.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject)
        await { spinner.adapter != null }
        // Once the spinner fills, the class's Maths subject is preselected.
        assertTrue((spinner.selectedItem as String).startsWith("Maths"))
        edit.findViewById<EditText>(R.id.editTextTopic).setText("Fractions again")
        edit.findViewById<View>(R.id.buttonCreateClass).performClick()
        await { edit.isFinishing }
        val row = classes().first { it["id"].asInt == 2 }
        // Updated in place: row 2 keeps its times and link and takes the new topic, and the table
        // still has 3 rows.
        assertEquals(listOf("Fractions again", "2030-01-11 10:00:00", "2030-01-11 11:00:00", "maths-va-rec.mp4"), listOf("vchr_online_class_topic",
            "date_online_class_stime", "date_online_class_etime", "vchr_online_class_link").map { row[it].asString })
        assertEquals(3, classes().size)
    }
}
