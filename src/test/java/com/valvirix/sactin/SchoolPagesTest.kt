/*
 * Covers the school pages that open from the hub, such as teachers, ID cards, timetable, feedback,
 * gallery and policy. They run against the server and tables of BackendTest. Tests reach a screen
 * with fromHub, which signs in, takes the hub entry's intent and builds the activity that
 * Robolectric only records. Two top-level helpers, rows and texts, turn laid-out views into the
 * visible strings that the assertions compare. Some tests break the network, cut replies short or
 * destroy a screen before its replies arrive, and then check that the screen recovers or that
 * nothing fails. Asked follows MockWebServer's logger to learn which paths were requested.
 */
package com.valvirix.sactin

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils.PARENT_CODE
import com.valvirix.sactin.Common.SMSUtils.TEACHER_CODE
import com.valvirix.sactin.Feedback.FeedbacksActivity
import com.valvirix.sactin.Feedback.FeedbacksAdapter
import com.valvirix.sactin.IDcard.TeacherIDActivity
import com.valvirix.sactin.School.PhotoFullPopupWindow
import com.valvirix.sactin.Timetable.ListViewTimeTableFragment
import com.valvirix.sactin.Timetable.StudentTimeTableActivity
import com.valvirix.sactin.Timetable.TableViewTimeTableFragment
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.Collections
import java.util.logging.LogRecord
import java.util.logging.Logger

class SchoolPagesTest : BackendTest() {
    /**
     * The mobile numbers of the parent and teacher accounts in the server's data.
     */
    private val parent = "9000000001"
    private val teacher = "9000000002"

    /** Builds the screen that [from] started last, as Android would. */
    private fun <T : Activity> started(from: Activity, intent: Intent = shadowOf(from).nextStartedActivity): T = started(intent)

    /** Builds the screen that [intent] starts, as Android would, and lays it out. */
    private fun <T : Activity> started(intent: Intent): T = start<T>(intent).also { frames() }

    /** Signs in and opens the hub's entry [title]; a parent's acts on the child of tab [child]. */
    private fun <T : Activity> fromHub(mobile: String, role: Int, title: String, child: Int = 0): T = started(openFromHub(mobile, role, title, child))

    /**
     * Builds the app's API interface from its client, so tests can call the backend directly,
     * outside any screen.
     */
    private fun api() = APIClient.getClient(RuntimeEnvironment.getApplication())!!.create(APIInterface::class.java)

    /**
     * Robolectric's application shadow keeps the popup window shown last.
     */
    private fun latestPopup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    @Test
    fun parentSeesAChildsTeachersSwitchesChildAndDialsOne() {
        val screen = fromHub<Activity>(parent, PARENT_CODE, "Teachers")
        val teachers = screen.findViewById<RecyclerView>(R.id.recyclerViewTeacher)
        waitFor { rows(teachers) == listOf("Mary Thomas English") }

        // The parent has two children, so tapping the student image opens a popup list to switch
        // between them.
        screen.findViewById<View>(R.id.imageViewStudent).performClick() // two children: a popup to switch
        val children = latestPopup().contentView as RecyclerView
        assertEquals(listOf("rahul joseph", "riya joseph"), rows(children))
        children.getChildAt(1).performClick()
        waitFor { rows(teachers) == listOf("George Mathew Maths") }

        // The call icon records a dial intent with the teacher's number as a tel: URI. It does not
        // place a call.
        teachers.getChildAt(0).findViewById<View>(R.id.imageViewCall).performClick()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9000000003", dial.dataString)
    }

    @Test
    fun teacherSearchesTheTeachersAndOpensAPhoto() {
        val search = fromHub<Activity>(teacher, TEACHER_CODE, "Teachers")
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rows(list) == listOf("Mary Thomas Teacher", "George Mathew Principal") }
        val menu = search.findViewById<Toolbar>(R.id.toolbarLayout).menu
        (menu.findItem(R.id.action_search).actionView as SearchView).setQuery("geo", false)
        waitFor { rows(list) == listOf("George Mathew Principal") }

        list.getChildAt(0).performClick()
        assertTrue(latestPopup() is PhotoFullPopupWindow && latestPopup().isShowing)
    }

    @Test
    fun parentSeesAnIdCardForEachChild() {
        // child = 1 picks the second child on the hub, and the pager opens on that child's card.
        val cards = fromHub<Activity>(parent, PARENT_CODE, "ID Card", child = 1)
        val pager = cards.findViewById<ViewPager>(R.id.viewPager)
        waitFor { pager.adapter?.count == 2 }
        frames()
        assertEquals(1, pager.currentItem) // the child chosen on the hub
        val pages = pager.adapter as CustomViewPagerAdapter
        // texts joins every visible text of the card, in view order, with single spaces.
        assertEquals("riya joseph D/o Joseph III B AD No. 1002 Kuruppampady PH: 9000000001", texts(pages.getItem(1).requireView()))
        assertEquals("S/o Joseph", pages.getItem(0).requireView().findViewById<TextView>(R.id.textViewParentName).text)
    }

    @Test
    fun teacherSeesOwnIdCard() {
        val card = fromHub<Activity>(teacher, TEACHER_CODE, "ID Card")
        val content = card.findViewById<ViewGroup>(android.R.id.content)
        waitFor { texts(content).isNotEmpty() }
        assertEquals("Mary Thomas Teacher No. T102 Perumbavoor PH No. 9000000002", texts(content))
    }

    @Test
    fun teachersIdCardToastsAndClosesWhenTheServerRefuses() {
        // Replaces the saved token, so the server refuses the request for the card.
        signIn(teacher, TEACHER_CODE).saveToken("expired")
        val card = Robolectric.buildActivity(TeacherIDActivity::class.java).setup().get()
        waitFor { card.isFinishing }
        assertEquals("Unable to fetch details", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun parentSeesAChildsTimetableAsAListOrATable() {
        val screen = fromHub<Activity>(parent, PARENT_CODE, "Timetable")
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        waitFor { pager.adapter?.count == 2 }
        val rahuls = (pager.adapter as CustomViewPagerAdapter).getItem(0)
        // Only the fragment tagged TimeTable that already has a view counts. This lets the waits
        // tell a list view from a table view once it is built.
        fun shown(): Fragment? = rahuls.childFragmentManager.findFragmentByTag("TimeTable")?.takeIf { it.view != null }
        waitFor { shown() is ListViewTimeTableFragment }
        val list = shown()!!.requireView()
        val sessions = list.findViewById<ViewGroup>(R.id.layout_sessions)
        // Monday's, without the interval (subject 0)
        assertEquals(listOf("English 09:00 AM - 09:45 AM 45  min", "Maths 10:15 AM - 11:00 AM 45  min"), rows(sessions))
        val days = list.findViewById<RecyclerView>(R.id.recyclerViewDays)
        assertEquals(listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat"), rows(days))
        days.getChildAt(1).performClick()
        assertEquals("Tuesday", list.findViewById<TextView>(R.id.textViewTitle).text)
        assertEquals(listOf("Maths 09:00 AM - 09:45 AM 45  min"), rows(sessions))
        days.getChildAt(2).performClick()
        // Wednesday has no sessions, so the no-data text is shown.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.textViewNoData).visibility)

        // The menu item swaps the list fragment for the table one under the same tag.
        shadowOf(screen).clickMenuItem(R.id.action_table)
        waitFor { shown() is TableViewTimeTableFragment }
        val table = shown()!!.requireView()
        assertEquals(listOf("09:00 AM - 09:45 AM", "10:15 AM - 11:00 AM"), rows(table.findViewById(R.id.layout_subject_header)))
        // One row for each day: Monday has two subjects, Tuesday has one, and the others are
        // empty.
        assertEquals(listOf("English Maths", "Maths", "", "", "", ""), rows(table.findViewById(R.id.recyclerViewTimeTable)))
    }

    @Test
    @Config(qualifiers = "ko")
    fun timetableDurationsUnderAnotherLanguage() {
        val screen = fromHub<Activity>(parent, PARENT_CODE, "Timetable")
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        waitFor { pager.adapter?.count == 2 }
        val rahuls = (pager.adapter as CustomViewPagerAdapter).getItem(0)
        waitFor { rahuls.childFragmentManager.findFragmentByTag("TimeTable")?.view != null }
        val sessions = rahuls.childFragmentManager.findFragmentByTag("TimeTable")!!.requireView().findViewById<ViewGroup>(R.id.layout_sessions)
        assertEquals(listOf("English 09:00 AM - 09:45 AM 45  min", "Maths 10:15 AM - 11:00 AM 45  min"), rows(sessions))
    }

    @Test
    fun leavingTheTimetableBeforeItsRepliesArrive() {
        val intent = openFromHub(parent, PARENT_CODE, "Timetable")
        // Runs twice, with lost false and then true, and the value is passed on to answeredAfter.
        for (lost in listOf(false, true)) {
            val live = System.getProperty("sactin.base_url")!!
            APIClient.clean()
            // The client is built while the base URL is live, so the children load through it.
            // Only requests made after the URL changes fail.
            APIClient.getInstance()!!.getCacheClient(RuntimeEnvironment.getApplication()) // the children come,
            // The base URL now points to an address where the timetable requests fail, so the
            // no-network layout appears.
            System.setProperty("sactin.base_url", "http://127.0.0.1:9") // the timetables don't
            val screen = Robolectric.buildActivity(StudentTimeTableActivity::class.java, intent).setup()
            val pager = screen.get().findViewById<ViewPager>(R.id.viewPager)
            waitFor { pager.adapter?.count == 2 }
            val rahuls = (pager.adapter as CustomViewPagerAdapter).getItem(0)
            waitFor { rahuls.view?.findViewById<View>(R.id.layout_no_network)?.visibility == View.VISIBLE }
            System.setProperty("sactin.base_url", live)
            // Cleaned again so that the retry builds a client for the live URL.
            APIClient.clean()
            // The retry and the screen's destruction both run inside answeredAfter. Any reply then
            // reaches a destroyed screen.
            answeredAfter(lost) {
                rahuls.requireView().findViewById<View>(R.id.buttonRetry).performClick()
                screen.pause().stop().destroy()
            }
        }
    }

    @Test
    fun parentSendsFeedbackToAChildsTeacher() {
        val feedbacks = fromHub<FeedbacksActivity>(parent, PARENT_CODE, "Feedback")
        waitFor { feedbacks.findViewById<View>(R.id.layoutNoData).visibility == View.VISIBLE }
        feedbacks.findViewById<View>(R.id.layout_add_feedback).performClick()
        val request = shadowOf(feedbacks).nextStartedActivityForResult
        val add = started<Activity>(feedbacks, request.intent)
        val tabs = add.findViewById<TabLayout>(R.id.tablayout)
        waitFor { tabs.tabCount == 2 }
        // The teachers for the chosen child are on the second tab.
        tabs.selectTab(tabs.getTabAt(1))
        val teachers = add.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rows(teachers) == listOf("George Mathew Principal") }
        teachers.getChildAt(0).performClick()
        frames()
        assertEquals("George Mathew Maths", add.findViewById<TextView>(R.id.textViewTitle).text.toString() + " " +
            add.findViewById<TextView>(R.id.textViewDescription).text)

        // An empty message sets an error on the field instead of sending.
        add.findViewById<View>(R.id.buttonSendFeedback).performClick() // nothing typed: nothing is sent
        assertEquals("Please type something", add.findViewById<EditText>(R.id.editTextFeedback).error)
        add.findViewById<EditText>(R.id.editTextFeedback).setText("Riya missed the maths test")
        add.findViewById<View>(R.id.buttonSendFeedback).performClick()
        waitFor { add.isFinishing }
        // Sending finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)

        // Passing the result back makes the list reload, and it then shows the new feedback.
        shadowOf(feedbacks).receiveResult(request.intent, Activity.RESULT_OK, null)
        val list = feedbacks.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rows(list).size == 1 }
        assertTrue(rows(list)[0].startsWith("George Mathew riya joseph Riya missed the maths test"))
    }

    @Test
    fun teacherOpensAFeedbackAndItIsMarkedRead() {
        signIn(parent, PARENT_CODE)
        // The feedback is sent as the parent, through the API, before the teacher's list is
        // opened.
        assertEquals("success", api().sendParentFeedback(11, 2, "Rahul needs help with poems").execute().body()!!.status)
        val feedbacks = fromHub<Activity>(teacher, TEACHER_CODE, "Feedback")
        val list = feedbacks.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rows(list).size == 1 }
        list.getChildAt(0).performClick()

        // Made before the details screen is built, so the handler is already attached when the
        // photo is requested.
        val asked = Asked()
        val details = started<Activity>(feedbacks)
        assertTrue(texts(details.findViewById(android.R.id.content))
            .startsWith("From,  Anna Joseph Parent of  rahul joseph Rahul needs help with poems"))
        waitFor { "/storage/users/1.png" in asked.paths } // Anna's photo beside her name
        // Removes the handler from the logger. Otherwise it would stay attached for the rest of
        // the run.
        asked.close()
        // Opening the details marks the feedback read on the server.
        waitFor { server.table("feedbacks")[0].asJsonObject["read_status"].asInt == 1 }
    }

    @Test
    fun feedbackListLoadsItsNextPageOnScroll() {
        signIn(parent, PARENT_CODE)
        repeat(11) { api().sendParentFeedback(11, 2, "Note $it").execute() }
        val feedbacks = fromHub<Activity>(parent, PARENT_CODE, "Feedback")
        val list = feedbacks.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as FeedbacksAdapter
        waitFor { adapter.count == 10 }
        // Ten items and one loading row: the page holds ten and the list expects more.
        assertEquals(11, adapter.itemCount) // the newest ten and a loading row
        // A 300 px tall viewport shows only a few rows, so scrolling reaches the end and asks for
        // the next page.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300) // a screen that shows a few rows
        list.scrollBy(0, 5000)
        waitFor { adapter.count == 11 }
        // With all eleven loaded, the item count matches the count, so no loading row is left.
        assertEquals(11, adapter.itemCount)
    }

    @Test
    fun feedbackListAsksForAPageAgainWhenItFailedToLoad() {
        signIn(parent, PARENT_CODE)
        repeat(11) { api().sendParentFeedback(11, 2, "Note $it").execute() }
        // Only created, so Told can attach to the adapter before the first page is requested.
        val screen = Robolectric.buildActivity(FeedbacksActivity::class.java, openFromHub(parent, PARENT_CODE, "Feedback")).create()
        val list = screen.get().findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as FeedbacksAdapter
        val told = Told(adapter)
        screen.start().resume().visible()
        waitFor { adapter.count == 10 }
        // The rows the adapter announced match the ten items plus the loading row.
        assertEquals(11, told.rows) // the list was told of the ten and the loading row
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        // The request for page two fails, and the no-network toast is shown.
        offline { // the network fails as the next page is asked for, and comes back
            list.scrollBy(0, 5000)
            waitFor { ShadowToast.getTextOfLatestToast() == screen.get().getString(R.string.no_network_message) }
        }
        // Scrolling up and back down asks for the failed page again.
        list.scrollBy(0, -100)
        list.scrollBy(0, 5000)
        waitFor { adapter.count == 11 }
        // After the retry, the count reported to the list is still 11, with no extra rows.
        assertEquals(11, told.rows)
    }

    @Test
    fun teacherSearchShowsTheLastQuerysTeachersOnly() {
        val search = fromHub<Activity>(teacher, TEACHER_CODE, "Teachers")
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rows(list).size == 2 }
        val told = Told(list.adapter!!)
        val box = search.findViewById<Toolbar>(R.id.toolbarLayout).menu.findItem(R.id.action_search).actionView as SearchView
        // Both queries are typed before any reply. Only the results for the last query must be
        // shown.
        box.setQuery("geo", false)
        box.setQuery("mar", false) // typed on before the first reply
        replies()
        assertEquals(listOf("Mary Thomas Teacher"), rows(list))
        // The adapter told the list of exactly one row.
        assertEquals(1, told.rows) // the list was told of the row it shows
    }

    @Test
    fun galleryOpensAPhotoFullScreen() {
        val gallery = fromHub<Activity>(parent, PARENT_CODE, "Gallery")
        val grid = gallery.findViewById<RecyclerView>(R.id.recyclerViewGallery)
        // The gallery has two photos, and tapping one opens it full screen in a popup.
        waitFor { rows(grid).size == 2 }
        grid.getChildAt(1).performClick()
        assertTrue(latestPopup() is PhotoFullPopupWindow && latestPopup().isShowing)
    }

    @Test
    fun paymentPolicyShowsTheSchoolsText() {
        val policy = fromHub<Activity>(teacher, TEACHER_CODE, "Online Payment Policy")
        val web = shadowOf(policy.findViewById<WebView>(R.id.webView))
        waitFor { web.lastLoadDataWithBaseURL != null }
        assertEquals("<p>Fees paid online are credited within two working days.</p>", web.lastLoadDataWithBaseURL.data)
    }

    @Test
    fun paymentPolicyKeepsItsPercentAndHashSignsAsText() {
        // The percent and hash signs must come through unchanged, as they would be if the page
        // were loaded as text rather than a URL.
        val text = "<p>A 2% fee applies to cards; see clause #4.</p>"
        // Replaces the policy text in the first row of the server table before the screen loads
        // it.
        server.table("policies")[0].asJsonObject.addProperty("text_policy_description", text)
        val policy = fromHub<Activity>(teacher, TEACHER_CODE, "Online Payment Policy")
        val web = shadowOf(policy.findViewById<WebView>(R.id.webView))
        waitFor { web.lastLoadDataWithBaseURL != null }
        assertEquals(text, web.lastLoadDataWithBaseURL.data) // as the page's text, not a URL's
    }

    /** The paths that the stand-in is asked for from now on, as its log tells them. */
    private class Asked : java.util.logging.Handler() {
        /**
         * Synchronized because the server's logging thread adds paths while the test thread reads
         * them.
         */
        val paths: MutableList<String> = Collections.synchronizedList(ArrayList())

        init {
            // Starts recording as soon as it is built. close is what stops it.
            Logger.getLogger(MockWebServer::class.java.name).addHandler(this)
        }

        override fun publish(record: LogRecord) {
            // Takes the path that follows the method in "received request" log lines. Other
            // records are ignored.
            Regex("received request: \\w+ (\\S+)").find(record.message)?.let { paths += it.groupValues[1] }
        }

        override fun flush() {}

        /**
         * Detaches from the same logger that init attached to.
         */
        override fun close() = Logger.getLogger(MockWebServer::class.java.name).removeHandler(this)
    }

    @Test
    fun comingSoonPageShowsItsEntrysTitle() {
        val page = fromHub<Activity>(teacher, TEACHER_CODE, "Coming soon")
        // The page shows the title of the hub entry that opened it.
        assertEquals("Coming soon", page.findViewById<TextView>(R.id.textViewTitle).text)
    }
}

/** The visible texts of each row of [list], laid out on a phone's screen. */
fun rows(list: ViewGroup): List<String> {
    // Measures and lays out the list at 1080 by 1920, so its children exist before they are read.
    // Only children that fit and are laid out are returned.
    list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    // One string for each child, built by texts.
    return (0 until list.childCount).map { texts(list.getChildAt(it)) }
}

/** The visible texts in [view] and the views in it, in their order. */
fun texts(view: View): String = when {
    // INVISIBLE and GONE views add nothing, and neither do their children.
    view.visibility != View.VISIBLE -> ""
    // TextView subclasses, such as buttons and edit fields, also give their text here.
    view is TextView -> view.text.toString()
    // Walks the children in order and drops empty strings before joining. A row with "Maths", a
    // hidden view and "45 min" gives "Maths 45 min".
    view is ViewGroup -> (0 until view.childCount).map { texts(view.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" ")
    else -> ""
}
