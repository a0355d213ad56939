/*
 * Drives the exam and grade-book screens under Robolectric as a parent or as a teacher, following
 * each click into the screen it starts. Checks run against lists, dialogs, toasts and the marks
 * and marklists tables of server. started builds the next activity and asserts its class. shown
 * polls the navigation host for its newest child fragment of a type until that fragment's list has
 * enough rows; row, more and answerDialog then read and act on that fragment. The
 * destroy-while-locked test checks that replies reaching destroyed screens do no harm.
 */
package com.valvirix.sactin

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.valvirix.sactin.Exam.ClassTeacher.AddMarkFragment
import com.valvirix.sactin.Exam.ClassTeacher.AddMarksActivity
import com.valvirix.sactin.Exam.ClassTeacher.ChooseExamTypesTeacherFragment
import com.valvirix.sactin.Exam.ClassTeacher.EditMarkFragment
import com.valvirix.sactin.Exam.ClassTeacher.ExamMarksTeacherActivity
import com.valvirix.sactin.Exam.Student.ExamMarksActivity
import com.valvirix.sactin.Exam.Student.ExamTypesFragment
import com.valvirix.sactin.Exam.Student.MarkDetailsActivity
import com.valvirix.sactin.Exam.Teacher.GradeBookTeacherActivity
import com.valvirix.sactin.Exam.Teacher.ViewMarklistTeacherFragment
import com.valvirix.sactin.Exam.Teacher.ViewMarksTeacherActivity
import com.valvirix.sactin.Exam.Teacher.ViewSubjectMarkFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

class ExamTest : BackendTest() {

    /** The screen that [from] started, built from its intent. */
    private fun <T : Activity> started(from: Activity, screen: Class<T>): T {
        // Polls until from has started something, then fails with a clear class mismatch if that
        // screen is not the one expected.
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * Every grade-book test starts from this same hub entry signed in as the teacher.
     */
    private fun gradeBook() = start(openFromHub("9000000002", 2, "Grade Book"), GradeBookTeacherActivity::class.java)

    /**
     * The create-marklist tile opens the screen that lists the teacher's subjects and also holds
     * the edit button.
     */
    private fun createMarklist(): ExamMarksTeacherActivity {
        val book = gradeBook()
        book.findViewById<View>(R.id.layout_create_marklist).performClick()
        return started(book, ExamMarksTeacherActivity::class.java)
    }

    /** The fragment of type [T] that the activity's navigation shows, once it has its list's rows. */
    private inline fun <reified T : Fragment> shown(activity: FragmentActivity, rows: Int = 1): T {
        // Each poll reads the last child fragment of the primary navigation fragment afresh, so
        // after a navigation it picks up the new destination. The as? cast keeps the result null
        // while another fragment is on top; the !! throws if there is no navigation host.
        var fragment: T? = null
        waitFor {
            fragment = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.lastOrNull() as? T
            (fragment?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: -1) >= rows
        }
        return fragment!!
    }

    private fun row(fragment: Fragment, position: Int): View {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for a holder at the position without scrolling, so that position must already be
        // laid out; teacherBrowsesMarkListsPageByPage scrolls first.
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Types [text] into the dialog shown last and presses its OK button. */
    private fun answerDialog(text: String) {
        // The latest dialog must hold editTextRemark and buttonAdd. The same dialog layout serves
        // the total-mark prompt, the changed total and remarks.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.editTextRemark).setText(text)
        dialog.findViewById<View>(R.id.buttonAdd).performClick()
    }

    /** Picks [option] of the row's "more" menu. */
    private fun more(row: View, option: String) {
        row.findViewById<View>(R.id.imageViewMore).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // Picks the menu item by its title and passes it to the popup's item listener, as a tap on
        // that item would; first throws if no item has that title.
        val item = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == option }
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(item)
    }

    /**
     * first throws if no mark exists for that marklist and student pair.
     */
    private fun mark(marklist: Int, student: Int) = server.table("marks").map { it.asJsonObject }
        .first { it["marklist_id"].asInt == marklist && it["student_id"].asInt == student }

    @Test
    fun parentSeesAChildsMarksInAnExam() {
        val exams = start(openFromHub("9000000001", 3, "Exams"), ExamMarksActivity::class.java)
        waitFor { exams.findViewById<TabLayout>(R.id.tablayout).tabCount == 2 }
        lateinit var pages: List<ExamTypesFragment>
        // Two children give two tabs and two ExamTypesFragment pages; sorting by student id fixes
        // which of the two is which.
        waitFor { pages = exams.supportFragmentManager.fragments.filterIsInstance<ExamTypesFragment>(); pages.size == 2 }
        val (rahul, riya) = pages.sortedBy { it.selected_student.id }
        // a child without marks: the "no data" view
        waitFor { riya.view?.findViewById<View>(R.id.textViewNoData)?.visibility == View.VISIBLE }

        val exam = row(rahul, 0)
        assertEquals("First Term", exam.findViewById<TextView>(R.id.textViewTitle).text.toString())
        exam.performClick()
        val details = started(exams, MarkDetailsActivity::class.java)
        val marks = details.findViewById<ListView>(R.id.listView)
        waitFor { marks.adapter != null }
        assertEquals("First Term", details.title)
        // Each mark is one item: subject, mark over total, a newline and the remark.
        assertEquals(listOf("English: 45 / 50\nGood work"), (0 until marks.count).map { marks.adapter.getItem(it) })
    }

    @Test
    fun gradeBookOpensMarkEntryAndMarkLists() {
        val book = gradeBook()
        book.findViewById<View>(R.id.layout_view_marks).performClick()
        started(book, ViewMarksTeacherActivity::class.java)

        book.findViewById<View>(R.id.layout_create_marklist).performClick()
        val subjects = started(book, ExamMarksTeacherActivity::class.java)
        waitFor { subjects.findViewById<ListView>(R.id.listView)?.adapter != null }
        val list = subjects.findViewById<ListView>(R.id.listView)
        // One entry per subject taught, written as class and division, then the subject.
        assertEquals(listOf("V A: English", "V A: Maths", "III B: English"), (0 until list.count).map { list.adapter.getItem(it) })
    }

    @Test
    fun classTeacherEntersASubjectsMarks() {
        val subjects = createMarklist()
        waitFor { subjects.findViewById<ListView>(R.id.listView)?.adapter != null }
        // Item 1 is V A: Maths.
        subjects.findViewById<ListView>(R.id.listView).performItemClick(null, 1, 0)
        val add = started(subjects, AddMarksActivity::class.java)
        val batch = add.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerBatch)
        waitFor { batch.adapter != null }
        assertEquals("2024-2025", batch.selectedItem) // the active batch

        row(shown<ChooseExamTypesTeacherFragment>(add, 2), 1).performClick() // Second Term
        val entry = shown<AddMarkFragment>(add)
        answerDialog("50") // the total mark, asked first
        val student = row(entry, 0)
        val mark = student.findViewById<EditText>(R.id.editTextMark)
        mark.setText("60")
        // A mark above the total of 50 is flagged on the field and again on save.
        assertEquals("Enter a mark less than total mark", mark.error)
        entry.requireView().findViewById<View>(R.id.buttonSave).performClick()
        assertEquals("Enter a mark less than total mark", ShadowToast.getTextOfLatestToast())
        // The refused save adds no marklist, so the fixture's single row remains.
        assertEquals(1, server.table("marklists").size())

        mark.setText("40")
        more(student, "Remark")
        answerDialog("Well done")
        entry.requireView().findViewById<View>(R.id.buttonSave).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Marks saved" }
        // The new marklist is the second row, id 2, which the mark lookups below use with student
        // 11.
        val saved = server.table("marklists")[1].asJsonObject
        assertEquals(listOf("Second Term", "Maths", "2024-2025", "50"),
            listOf("exam_name", "subject_name", "vchr_batchname", "total_mark").map { saved[it].asString })
        assertEquals("40", mark(2, 11)["mark"].asString)
        assertEquals("Well done", mark(2, 11)["text_remarks"].asString)
        shown<ChooseExamTypesTeacherFragment>(add, 2) // back to the exams
    }

    @Test
    fun classTeacherEditsEnteredMarks() {
        val marks = createMarklist()
        waitFor { marks.findViewById<View>(R.id.buttonEditMarks) != null }
        marks.findViewById<View>(R.id.buttonEditMarks).performClick()
        val lists = shown<ViewMarklistTeacherFragment>(marks, 0)
        val spinner = lists.requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass)
        waitFor { spinner.adapter != null }
        // Choosing class index 1 (V A) loads its marklists, and row 0 opens the fixture marklist
        // for editing.
        spinner.setSelection(1)
        row(shown<ViewMarklistTeacherFragment>(marks), 0).performClick()

        val edit = shown<EditMarkFragment>(marks)
        assertEquals("50", edit.requireView().findViewById<TextView>(R.id.textViewTotalMark).text.toString())
        edit.requireView().findViewById<View>(R.id.textViewTotalMark).performClick()
        answerDialog("40") // now below the entered 45
        edit.requireView().findViewById<View>(R.id.buttonSave).performClick()
        assertEquals("Enter a mark less than total mark", ShadowToast.getTextOfLatestToast())
        // The refused save leaves the stored mark at 45.
        assertEquals("45", mark(1, 11)["mark"].asString)

        more(row(edit, 0), "Absent")
        edit.requireView().findViewById<View>(R.id.buttonSave).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Marks updated" }
        // Absent is stored as -1, and the lowered total of 40 is saved with it.
        assertEquals("-1", mark(1, 11)["mark"].asString)
        assertEquals("40", server.table("marklists")[0].asJsonObject["total_mark"].asString)
    }

    @Test
    fun aPartlyTypedMarkIsRefusedNotSaved() {
        val marks = createMarklist()
        waitFor { marks.findViewById<ListView>(R.id.listView)?.adapter != null }
        marks.findViewById<ListView>(R.id.listView).performItemClick(null, 1, 0)
        val add = started(marks, AddMarksActivity::class.java)
        row(shown<ChooseExamTypesTeacherFragment>(add, 2), 1).performClick()
        val entry = shown<AddMarkFragment>(add)
        answerDialog("50")
        // A lone decimal point is refused on entry with the same toast, and no marklist is added.
        row(entry, 0).findViewById<EditText>(R.id.editTextMark).setText(".")
        entry.requireView().findViewById<View>(R.id.buttonSave).performClick()
        assertEquals("Enter a mark less than total mark", ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.table("marklists").size())

        marks.findViewById<View>(R.id.buttonEditMarks).performClick() // and an entered one, edited
        val lists = shown<ViewMarklistTeacherFragment>(marks, 0)
        val spinner = lists.requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass)
        waitFor { spinner.adapter != null }
        spinner.setSelection(1)
        row(shown<ViewMarklistTeacherFragment>(marks), 0).performClick()
        val edit = shown<EditMarkFragment>(marks)
        row(edit, 0).findViewById<EditText>(R.id.editTextMark).setText(".")
        // Clears the earlier toast, so the assertion below can only pass on a toast shown by this
        // second save.
        ShadowToast.reset()
        edit.requireView().findViewById<View>(R.id.buttonSave).performClick()
        assertEquals("Enter a mark less than total mark", ShadowToast.getTextOfLatestToast())
        // The refused edit leaves the stored 45 in place.
        assertEquals("45", mark(1, 11)["mark"].asString)
    }

    @Test
    fun leavingExamScreensBeforeTheirRepliesArrive() {
        val subjects = createMarklist()
        waitFor { subjects.findViewById<ListView>(R.id.listView)?.adapter != null }
        subjects.findViewById<ListView>(R.id.listView).performItemClick(null, 1, 0)
        // Takes the intent without building its screen, so the screen can be built and destroyed
        // inside the lock.
        val add = shadowOf(subjects).nextStartedActivity
        // Each block tears a screen down while holding the lock on server, then calls replies()
        // once the lock is released; the test passes if nothing throws.
        synchronized(server) { Robolectric.buildActivity(AddMarksActivity::class.java, add).setup().pause().stop().destroy() }
        replies() // the exams to enter marks of

        val book = gradeBook()
        book.findViewById<View>(R.id.layout_view_marks).performClick()
        val view = started(book, ViewMarksTeacherActivity::class.java)
        val spinner = shown<ViewMarklistTeacherFragment>(view, 0).requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass)
        waitFor { spinner.adapter != null }
        spinner.setSelection(1)
        val first = row(shown<ViewMarklistTeacherFragment>(view), 0)
        // Opens a subject's marks and goes back, settling after each step, all within the lock.
        synchronized(server) { first.performClick(); settle(); view.onBackPressed(); settle() }
        replies() // a subject's marks

        val exams = Robolectric.buildActivity(ExamMarksActivity::class.java, openFromHub("9000000001", 3, "Exams")).setup()
        lateinit var pages: List<ExamTypesFragment>
        waitFor { pages = exams.get().supportFragmentManager.fragments.filterIsInstance<ExamTypesFragment>(); pages.size == 2 }
        // Student 11 is the child whose page has an exam list to refresh.
        val rahul = pages.first { it.selected_student.id == 11 }
        row(rahul, 0)
        synchronized(server) { pullToRefresh(rahul.requireView()); exams.pause().stop().destroy() }
        replies() // a child's exams
    }

    @Test
    fun teacherBrowsesMarkListsPageByPage() {
        // Adds marklists 2 to 12 for class 1, division 1; together with the fixture's row that
        // makes 12, more than one page.
        for (id in 2..12) server.table("marklists").add(JsonObject().apply {
            addProperty("id", id); addProperty("exam_name", "Unit Test $id"); addProperty("subject_name", "Maths")
            addProperty("class_id", 1); addProperty("division_id", 1); addProperty("created_at", "2024-09-11 10:00:00")
        })
        val book = gradeBook()
        book.findViewById<View>(R.id.layout_view_marks).performClick()
        val view = started(book, ViewMarksTeacherActivity::class.java)
        val lists = shown<ViewMarklistTeacherFragment>(view, 0)
        val spinner = lists.requireView().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass)
        waitFor { spinner.adapter != null }
        // one entry a class and division, however many subjects the teacher has there
        assertEquals(listOf("Choose Class", "V A", "III B"), (0 until spinner.count).map { spinner.adapter.getItem(it) })
        // The alert stays visible until a class is chosen.
        assertEquals(View.VISIBLE, lists.requireView().findViewById<View>(R.id.textViewAlert).visibility)

        spinner.setSelection(1)
        val list = lists.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        shown<ViewMarklistTeacherFragment>(view, 11)
        // A first page of 10 plus the loading row.
        assertEquals(11, list.adapter!!.itemCount) // a page and the loading row
        list.scrollBy(0, 10_000)
        waitFor { list.adapter!!.itemCount != 11 }
        // 11 added marklists plus the fixture's make 12 rows, and the last page carries no loading
        // row.
        assertEquals(12, list.adapter!!.itemCount) // the last page, no loading row
        list.scrollToPosition(11)
        val first = row(lists, 11)
        // Row 11, the last, is the fixture's First Term marklist.
        assertEquals("First Term", first.findViewById<TextView>(R.id.textViewExamType).text.toString())
        first.performClick()

        val marks = shown<ViewSubjectMarkFragment>(view)
        assertEquals("50", marks.requireView().findViewById<TextView>(R.id.textViewTotalMark).text.toString())
        val student = row(marks, 0)
        assertEquals("45", student.findViewById<TextView>(R.id.textViewMark).text.toString())
        student.findViewById<View>(R.id.imageViewRemark).performClick()
        // The remark icon opens a dialog that shows the stored remark.
        assertEquals("Good work", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textViewRemark).text.toString())
    }
}
