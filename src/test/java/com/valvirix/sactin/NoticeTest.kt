/*
 * Tests notices through Robolectric. On the writing side, a teacher uses CreateNoticeActivity and
 * the Quill editor screen. On the reading side, a parent uses the hub's notices tab and a teacher
 * uses the notice board. The top-level helpers sign in, open a hub entry by its title, advance the
 * main looper's clock, and find the view of the navigation graph's current screen. Notices are
 * read from and added to the server's `notices` table directly, so a test can check what a save
 * wrote or make a list show one more notice. Replies arrive asynchronously, so most steps poll
 * with `waitFor`.
 */
package com.valvirix.sactin

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Notice.NoticeActivity
import com.valvirix.sactin.Notification.CreateNoticeActivity
import com.valvirix.sactin.Notification.NotificationDetailsActivity
import com.valvirix.sactin.Notification.NotificationMediaPlayerActivity
import com.valvirix.sactin.Notification.QuillEditorActivty
import com.valvirix.sactin.Startup.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** Signs in and opens the hub. */
fun BackendTest.hub(mobile: String, role: Int): MainActivity {
    // `signIn` sets up the session for the role before MainActivity is built without an intent, so
    // the hub opens without going through the OTP screens.
    signIn(mobile, role)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Taps the hub's entry [title] and starts the screen it asks for, which must be [screen]. */
fun <T : Activity> BackendTest.open(main: MainActivity, title: String, screen: Class<T>): T {
    val list = main.findViewById<ListView>(R.id.listViewEntries)
    // `first` throws NoSuchElementException when no item equals `title`, so a missing entry fails
    // the test here.
    val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == title }
    // Passing the adapter's own view for that position fires the list's item-click listener as a
    // tap would.
    list.performItemClick(list.adapter.getView(position, null, list), position, 0)
    // The screen the entry started must be `screen`, and it is then built from that same intent.
    val intent = shadowOf(main).nextStartedActivity
    assertEquals(screen.name, intent.component!!.className)
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** Lets the main looper's clock run, so that layout passes, navigation and posted view callbacks happen. */
fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/** The view of the screen that [activity]'s navigation graph shows now. */
fun shownScreen(activity: FragmentActivity): View = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
    .childFragmentManager.primaryNavigationFragment!!.requireView()

class NoticeTest : BackendTest() {
    // The same `dd/MM/yyyy` form the assertions compare notice dates in; it is set when the test
    // instance is created.
    private val today = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(Date())

    private fun notices() = server.table("notices").map { it.asJsonObject }

    // Adds a notice row shaped like the server's own, whose description is a Quill delta holding
    // just the title. `video` is stored as JSON null unless it is given.
    private fun addNotice(title: String, video: String? = null) = server.table("notices").add(JsonObject().apply {
        // `nextId` is asked for the table's next id before the row is added, so the new notice
        // gets an id of its own.
        addProperty("id", server.nextId(server.table("notices")))
        addProperty("vchr_title", title)
        addProperty("longtext_description", "{\"ops\":[{\"insert\":\"$title\\n\"}]}")
        addProperty("vchr_notice_date", today)
        addProperty("created_at", "2025-06-04 08:00:00")
        addProperty("vchr_video_link", video)
        addProperty("vchr_target_type", "1")
        addProperty("vchr_target", "5,")
    })

    private fun createNotice(): CreateNoticeActivity {
        val create = open(hub("9000000002", SMSUtils.TEACHER_CODE), "Create Notice", CreateNoticeActivity::class.java)
        // The class spinner reaches 3 entries only once the teacher's classes have come back from
        // the server.
        waitFor { create.findViewById<Spinner>(R.id.appCompatSpinnerClass).adapter?.count == 3 }
        return create
    }

    private fun save(create: CreateNoticeActivity) {
        // `clickMenuItem` needs the toolbar's options menu, which exists only after the clock has
        // run.
        frames() // the options menu
        shadowOf(create).clickMenuItem(R.id.action_save)
        // The progress bar is hidden again once the save has its answer, so the toast and
        // finishing state can be checked right after.
        waitFor { create.findViewById<View>(R.id.progressBar).visibility == View.GONE }
    }

    /** The notices tab of a parent's hub, once its list has come. */
    private fun noticesTab(): Pair<MainActivity, RecyclerView> {
        val main = hub("9000000001", SMSUtils.PARENT_CODE)
        // Selecting the bottom-navigation item switches to the notices tab, whose RecyclerView and
        // adapter appear only afterwards.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.navigation_notices
        waitFor { main.findViewById<RecyclerView>(R.id.recyclerView)?.adapter != null }
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Gives the RecyclerView a layout pass, so `findViewHolderForAdapterPosition` can return
        // holders.
        frames()
        return main to list
    }

    @Test
    fun teacherWritesANoticeInTheEditorForParents() {
        val create = createNotice()
        create.findViewById<EditText>(R.id.editTextTitle).setText("Sports day")
        create.findViewById<View>(R.id.radioRoleWise).performClick()
        create.findViewById<View>(R.id.checkBoxParent).performClick()

        val webView = create.findViewById<WebView>(R.id.webView)
        // A down-then-up touch on the create screen's WebView makes it start the editor for a
        // result.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            webView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10f, 10f, 0))
        val editing = shadowOf(create).nextStartedActivityForResult
        assertEquals(QuillEditorActivty::class.java.name, editing.intent.component!!.className)
        val editor = Robolectric.buildActivity(QuillEditorActivty::class.java, editing.intent).setup().get()
        val page = shadowOf(editor.findViewById<WebView>(R.id.webView))
        assertEquals("file:///android_asset/quill_editor.html", page.lastLoadedUrl)
        val delta = "{\"ops\":[{\"insert\":\"Wear the house colours.\\n\"}]}"
        (page.getJavascriptInterface("AndroidInterface") as QuillEditorActivty.EditorAppInterface).datais(delta)
        assertTrue(editor.isFinishing)
        // `receiveResult` gives the editor's result intent to the create screen, which loads the
        // delta into its own WebView through `setData`.
        shadowOf(create).receiveResult(editing.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        assertEquals("javascript:setData($delta)", shadowOf(webView).lastLoadedUrl)

        save(create)
        assertEquals("Notice Sent Successfully", ShadowToast.getTextOfLatestToast())
        assertTrue(create.isFinishing)
        val notice = notices().last()
        // The saved row holds the typed title, the delta unchanged, today's date and the role-wise
        // target values.
        assertEquals(listOf("Sports day", delta, today, "1", "5,"), listOf("vchr_title", "longtext_description",
            "vchr_notice_date", "vchr_target_type", "vchr_target").map { notice[it].asString })
    }

    @Test
    fun classWiseNoticeGoesToTheChosenClassAndDivision() {
        val create = createNotice()
        create.findViewById<EditText>(R.id.editTextTitle).setText("Exhibition")
        // Choosing position 1 makes the division spinner reload for that class; it then has 3
        // entries with "A" at position 1.
        create.findViewById<Spinner>(R.id.appCompatSpinnerClass).setSelection(1)
        frames()
        val divisions = create.findViewById<Spinner>(R.id.appCompatSpinnerDivision)
        waitFor { divisions.adapter.count == 3 }
        assertEquals("A", divisions.adapter.getItem(1))
        divisions.setSelection(1)
        save(create)
        assertEquals(listOf("2", "1,1"), notices().last().let { listOf(it["vchr_target_type"].asString, it["vchr_target"].asString) })
    }

    @Test
    fun noticeWithoutTitleIsRefusedAndCanBeSentAgain() {
        val create = createNotice()
        // No title is typed, so the save goes out without one.
        save(create)
        assertEquals("Notice Sent Failed", ShadowToast.getTextOfLatestToast())
        assertFalse(create.isFinishing)
        // The table still holds only its 2 earlier notices, and the save action stays visible so
        // the teacher can send again.
        assertEquals(2, notices().size)
        assertTrue(create.findViewById<Toolbar>(R.id.toolbarLayout).menu.findItem(R.id.action_save).isVisible)
    }

    @Test
    fun noticeDateCannotBeInTheFuture() {
        val create = createNotice()
        create.findViewById<View>(R.id.editTextNoticeDate).performClick()
        // The picker that the date field opens has today as its `maxDate`, so no later day can be
        // picked.
        val latest = Date((ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker.maxDate)
        assertEquals(today, SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(latest))
    }

    @Test
    fun editorRefusesFilesOver500KB() {
        val editor = Robolectric.buildActivity(QuillEditorActivty::class.java).setup().get()
        // Two real files in the cache, one of 500,001 bytes and one of exactly 500,000, so only
        // sizes above 500,000 are refused.
        val (big, small) = listOf(500_001, 500_000).map { size ->
            Intent().setData(Uri.fromFile(File(editor.cacheDir, "photo$size.png").apply { writeBytes(ByteArray(size)) }))
        }
        assertTrue(editor.checkimagesizemore(big, Activity.RESULT_OK))
        assertFalse(editor.checkimagesizemore(small, Activity.RESULT_OK))
        // A cancelled result is not treated as too large, even for the larger file.
        assertFalse(editor.checkimagesizemore(big, Activity.RESULT_CANCELED))
    }

    @Test
    fun editorHandsItsTextBackToAnotherScreenThatOpensIt() {
        val delta = "{\"ops\":[{\"insert\":\"Homework\\n\"}]}"
        val editing = Intent(RuntimeEnvironment.getApplication(), QuillEditorActivty::class.java).putExtra("description", delta)
        val editor = Robolectric.buildActivity(QuillEditorActivty::class.java, editing).setup().get()
        // The static `notice_description` is read before editing, so the test can show the editor
        // leaves it unchanged when another screen opens it.
        val notice = CreateNoticeActivity.notice_description
        val page = shadowOf(editor.findViewById<WebView>(R.id.webView))
        // `onPageFinished` is called by hand; the editor then loads the incoming `description`
        // into the page with `setData`.
        page.webViewClient.onPageFinished(editor.findViewById(R.id.webView), "file:///android_asset/quill_editor.html")
        assertEquals("javascript:setData($delta)", page.lastLoadedUrl)
        (page.getJavascriptInterface("AndroidInterface") as QuillEditorActivty.EditorAppInterface).datais(delta.replace("Homework", "Chapter 2"))
        assertEquals(delta.replace("Homework", "Chapter 2"), shadowOf(editor).resultIntent.getStringExtra("description"))
        assertEquals(notice, CreateNoticeActivity.notice_description)
    }

    @Test
    fun parentsNoticesTabCountsTodaysNoticesAndOpensOne() {
        addNotice("Holiday tomorrow")
        val (main, list) = noticesTab()
        assertEquals(3, list.adapter!!.itemCount) // the new one and the seed's two to a parent of V A
        // Of the 3 notices, the badge counts 1, the notice added here with today's date.
        assertEquals(1, main.findViewById<BottomNavigationView>(R.id.bottomNavigation).getBadge(R.id.navigation_notices)!!.number)
        // The flash-news line shows that title followed by a fixed spacer.
        assertEquals("Holiday tomorrow   ........   ", main.findViewById<TextView>(R.id.textViewFlashNews).text.toString())

        // The added notice comes first in the list, so tapping position 0 opens it.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(NotificationDetailsActivity::class.java.name, intent.component!!.className)
        val details = Robolectric.buildActivity(NotificationDetailsActivity::class.java, intent).setup().get()
        val webView = shadowOf(details.findViewById<WebView>(R.id.webViewNotification))
        assertEquals("file:///android_asset/quill_view.html", webView.lastLoadedUrl)
        // The JavaScript is evaluated only after the page has loaded, so the test waits for it.
        waitFor { webView.lastEvaluatedJavascript != null }
        // the description goes to the page as a string, which the page parses
        assertEquals("""setData(JSON.parse("{\"ops\":[{\"insert\":\"Holiday tomorrow\\n\"}]}"))""", webView.lastEvaluatedJavascript)
        assertEquals("Holiday tomorrow", details.findViewById<TextView>(R.id.textViewTitle).text.toString())
    }

    @Test
    fun noticeWithAVideoOpensThePlayer() {
        // The link is built from the `sactin.base_url` system property and stored on the notice as
        // its video.
        val video = System.getProperty("sactin.base_url") + "/videos/sports.mp4"
        addNotice("Sports day video", video)
        val (main, list) = noticesTab()
        // With a video link set, a tap opens the media player instead of the details screen.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(NotificationMediaPlayerActivity::class.java.name, intent.component!!.className)
        val player = Robolectric.buildActivity(NotificationMediaPlayerActivity::class.java, intent).setup().get()
        assertEquals("Sports day video", player.findViewById<TextView>(R.id.textViewTitle).text.toString())
        // The player's current media item carries exactly that link.
        assertEquals(Uri.parse(video), player.findViewById<PlayerView>(R.id.player_view).player!!.currentMediaItem!!.playbackProperties!!.uri)
    }

    @Test
    fun noticeBoardShowsANoticeAndLeadsToANewOne() {
        val board = open(hub("9000000003", SMSUtils.TEACHER_CODE), "Notice Board", NoticeActivity::class.java)
        val list = board.findViewById<RecyclerView>(R.id.recyclerView)
        // The board shows this teacher's 2 notices once they arrive.
        waitFor { list.adapter?.itemCount == 2 }
        frames()
        // Position 1 is the notice whose title and text are asserted below.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        frames()
        val navigation = Navigation.findNavController(board, R.id.nav_host_fragment)
        assertEquals(R.id.noticeDescriptionFragment, navigation.currentDestination!!.id)
        val title = shownScreen(board).findViewById<TextView>(R.id.textViewTitle)
        // The title is filled only when the notice's details arrive, after the description
        // fragment is shown.
        waitFor { title.text.isNotEmpty() }
        assertEquals("Parents' meeting on Saturday", title.text.toString())
        assertEquals("""setData(JSON.parse("{\"ops\":[{\"insert\":\"All parents are requested to attend.\\n\"}]}"))""",
            shadowOf(board.findViewById<WebView>(R.id.webViewNotification)).lastEvaluatedJavascript)

        // Back returns to the list, where the add button starts CreateNoticeActivity.
        board.onBackPressed()
        frames()
        board.findViewById<View>(R.id.fabAdd).performClick()
        assertEquals(CreateNoticeActivity::class.java.name, shadowOf(board).nextStartedActivity.component!!.className)
    }

    @Test
    fun leavingANoticeBeforeItsDetailsArrive() {
        val board = open(hub("9000000003", SMSUtils.TEACHER_CODE), "Notice Board", NoticeActivity::class.java)
        val list = board.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter?.itemCount == 2 }
        frames()
        // Running this manager's transactions by hand opens and closes the description fragment
        // before the main looper handles its request's answer.
        val screens = board.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        screens.executePendingTransactions() // the notice opens and asks for its details
        board.onBackPressed()
        screens.executePendingTransactions() // and is left before they arrive
        // The details now arrive for a fragment that is gone; the graph must still be on the
        // notice list.
        replies()
        assertEquals(R.id.noticeListFragment, Navigation.findNavController(board, R.id.nav_host_fragment).currentDestination!!.id)
    }
}
