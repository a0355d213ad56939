/*
 * Tests the e-diary screens against the server's ediaries and ediary_replies tables, which the
 * tests seed and inspect directly. list waits on EDiaryAdapter.count, the number of loaded
 * entries. That count can differ from itemCount by a trailing row while more pages remain. Parents
 * page through entries and reply, teachers write and delete, and the principal sees every
 * teacher's entries. Several tests cut the server off or leave screens early, so failed or late
 * answers arrive at screens that have moved on.
 */
package com.valvirix.sactin

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.E_Diary.EDiaryAdapter
import com.valvirix.sactin.E_Diary.E_DiaryStudentActivity
import com.valvirix.sactin.E_Diary.E_DiaryTeacherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class EDiaryTest : BackendTest() {

    /**
     * Reads the table afresh on each call.
     */
    private fun entries() = server.table("ediaries").map { it.asJsonObject }

    /** The e-diary list of [activity], once [count] entries are in it. */
    private fun list(activity: android.app.Activity, count: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits on the loaded entries, then runs a frame so their rows are laid out.
        waitFor { (list.adapter as EDiaryAdapter).count == count }
        frames()
        return list
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun teacherList(mobile: String, count: Int): Pair<E_DiaryTeacherActivity, RecyclerView> {
        val diary = open(hub(mobile, SMSUtils.TEACHER_CODE), "E-Diary", E_DiaryTeacherActivity::class.java)
        return diary to list(diary, count)
    }

    /** Eleven entries of Mary's to V A, one a day from June 10. */
    private fun elevenEntries() {
        // Days 10 to 20 inclusive give eleven entries by user 2 for class 1, division 1, each with
        // the next free id, so the highest day is the newest.
        for (day in 10..20) server.table("ediaries").add(JsonObject().apply {
            addProperty("id", server.nextId(server.table("ediaries")))
            addProperty("text_description", "Note of June $day")
            addProperty("created_at", "2025-06-$day 09:00:00")
            addProperty("fk_int_user_id", 2)
            addProperty("fk_int_class_id", 1)
            addProperty("fk_int_division_id", 1)
        })
    }

    @Test
    fun parentReadsAChildsEntriesPageByPageAndReplies() {
        elevenEntries()
        val main = hub("9000000001", SMSUtils.PARENT_CODE)
        // The children's tabs must load before the entry is opened.
        waitFor { main.findViewById<TabLayout>(R.id.tabLayoutChildren).tabCount == 2 }
        val diary = open(main, "E-Diary", E_DiaryStudentActivity::class.java)
        // The first page brings ten of the twelve entries this parent sees: the eleven added plus
        // one already there.
        val list = list(diary, 10)
        assertEquals(11, list.adapter!!.itemCount) // and the row that says more is coming
        // Scrolling past the end loads the rest, twelve in all, and the trailing row goes.
        list.scrollBy(0, 10_000)
        waitFor { (list.adapter as EDiaryAdapter).count == 12 }
        assertEquals(12, list.adapter!!.itemCount)

        list.scrollToPosition(0)
        frames()
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Mary Thomas", text(first, R.id.textViewName))
        // Newest first, so day 20's note tops the list.
        assertEquals("Note of June 20", text(first, R.id.textViewDescription))
        first.performClick()
        frames()
        val reply = diary.findViewById<EditText>(R.id.messageArea)
        assertEquals("Note of June 20", text(shownScreen(diary), R.id.textViewDetails))
        reply.setText("Noted, thank you.")
        diary.findViewById<View>(R.id.fabSend).performClick()
        val shown = diary.findViewById<TextView>(R.id.textViewReply)
        waitFor { shown.visibility == View.VISIBLE }
        // The reply shows under the entry once it is saved.
        assertEquals("Noted, thank you.", shown.text.toString())
        // single fails unless exactly one reply was stored; 13 is the id of the tapped day-20
        // entry.
        val stored = server.table("ediary_replies").single().asJsonObject
        assertEquals(listOf(13, 11, "Noted, thank you."), listOf(stored["fk_int_ediary_id"].asInt,
            stored["fk_int_student_id"].asInt, stored["text_description"].asString))
    }

    @Test
    fun teacherWritesAnEntryAndOpensIt() {
        val (diary, list) = teacherList("9000000002", 1)
        // The add button opens the form, whose spinners fill asynchronously.
        diary.findViewById<View>(R.id.fabIcon).performClick()
        frames()
        val classes = diary.findViewById<Spinner>(R.id.appCompatSpinnerClass)
        waitFor { classes.adapter?.count == 2 }
        frames()
        val divisions = diary.findViewById<Spinner>(R.id.appCompatSpinnerDivision)
        waitFor { divisions.adapter?.count == 2 }
        diary.findViewById<EditText>(R.id.editTextDescription).setText("Sports day on Friday.")
        diary.findViewById<View>(R.id.buttonSend).performClick()
        val navigation = Navigation.findNavController(diary, R.id.nav_host_fragment)
        // Sending returns to the list.
        waitFor { navigation.currentDestination!!.id == R.id.EDiaryListViewTeacherFragment }
        // The entry goes out with class 1 and division 1, the spinners' initial picks.
        assertEquals(listOf(1, 1), entries().last().let { listOf(it["fk_int_class_id"].asInt, it["fk_int_division_id"].asInt) })

        // The list now holds the new entry above the one already there.
        val entries = list(diary, 2)
        entries.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        frames()
        assertEquals(R.id.teacherDescriptionFragment, navigation.currentDestination!!.id)
        assertEquals("Sports day on Friday.", text(shownScreen(diary), R.id.textViewDetails))
        assertEquals("V A", text(shownScreen(diary), R.id.textViewClass))
    }

    @Test
    fun entryIsDeletedOnlyAfterConfirming() {
        val (_, list) = teacherList("9000000002", 1)
        // Cancels first, then confirms; each round long-presses the same top row.
        for (answer in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(answer).performClick()
            // Cancelling leaves both rows in the table.
            if (answer == DialogInterface.BUTTON_NEGATIVE) assertEquals(2, entries().size)
        }
        waitFor { list.adapter!!.itemCount == 0 }
        // Only the other teacher's entry, id 2, remains.
        assertEquals(listOf(2), entries().map { it["id"].asInt })
    }

    @Test
    fun principalSeesEveryTeachersEntries() {
        val (_, list) = teacherList("9000000003", 2)
        // Both teachers' entries are listed, in either order.
        assertTrue((0..1).map { text(list.findViewHolderForAdapterPosition(it)!!.itemView, R.id.textViewName) }
            .containsAll(listOf("Mary Thomas", "George Mathew")))
    }

    @Test
    fun leavingTheEDiaryScreensBeforeTheirRepliesArrive() {
        // Runs each scenario twice, passing lost as false and then true to answeredAfter; the test
        // passes if answers reaching screens already left cause no crash.
        for (lost in listOf(false, true)) {
            // a parent sends a reply to an entry, goes back to the list and leaves before either answer
            val parents = Robolectric.buildActivity(E_DiaryStudentActivity::class.java, openFromHub("9000000001", SMSUtils.PARENT_CODE, "E-Diary")).setup()
            list(parents.get(), 1).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            frames()
            parents.get().findViewById<EditText>(R.id.messageArea).setText("Noted, thank you.")
            answeredAfter(lost) {
                parents.get().findViewById<View>(R.id.fabSend).performClick()
                parents.get().onBackPressed()
                frames()
                parents.pause().stop().destroy()
            }
            // a teacher goes on to write an entry before her list comes
            val teachers = openFromHub("9000000002", SMSUtils.TEACHER_CODE, "E-Diary")
            answeredAfter(lost) {
                Robolectric.buildActivity(E_DiaryTeacherActivity::class.java, teachers).setup().get().findViewById<View>(R.id.fabIcon).performClick()
                frames()
            }
        }
    }

    @Test
    fun principalsListLoadsAPageThatFailedOnTheNextScroll() {
        elevenEntries()
        // The principal sees 13 entries, two existing plus eleven added, but the first page stops
        // at 10.
        val (diary, list) = teacherList("9000000003", 10)
        offline {
            // Inside offline the next page's request fails and toasts the network message.
            list.scrollBy(0, 10_000)
            waitFor { ShadowToast.getTextOfLatestToast() == diary.getString(R.string.no_network_message) }
        }
        // Scrolling up and down again retries the failed page, which now loads the last three.
        list.scrollBy(0, -100)
        list.scrollBy(0, 10_000)
        waitFor { (list.adapter as EDiaryAdapter).count == 13 }
    }

    @Test
    fun anEntryIsNotSentWithADivisionOfTheClassChosenBefore() {
        val (diary, _) = teacherList("9000000002", 1)
        diary.findViewById<View>(R.id.fabIcon).performClick()
        frames()
        val divisions = diary.findViewById<Spinner>(R.id.appCompatSpinnerDivision)
        waitFor { divisions.adapter?.count == 2 } // V's
        server.stop()
        // With the server stopped, choosing III cannot fetch its divisions.
        diary.findViewById<Spinner>(R.id.appCompatSpinnerClass).setSelection(1) // III, whose divisions don't come
        waitFor { ShadowToast.getTextOfLatestToast() == diary.getString(R.string.no_network_message) }
        // V's divisions are dropped rather than left standing under III.
        assertEquals(null, divisions.adapter)
        diary.findViewById<EditText>(R.id.editTextDescription).setText("Sports day on Friday.")
        diary.findViewById<View>(R.id.buttonSend).performClick()
        // Send stays enabled, so nothing was sent.
        assertTrue(diary.findViewById<View>(R.id.buttonSend).isEnabled) // nothing sent
    }
}
