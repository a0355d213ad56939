/*
 * Robolectric tests that drive the assessment and test-paper screens through their views against
 * the server that BackendTest provides. The tests seed its tables, act through the UI, then assert
 * on both the screens and the stored rows. shown, rows, attempt and answerSheet build up the
 * common paths: find the current navigation destination, wait for list rows, open an assessment
 * through its confirmation dialog, and make a one-photo PDF answer sheet. Several tests hold the
 * lock on server while a screen is closed, then call replies(). This checks that screens left
 * before their replies come back cause no harm and that server-side effects still happen.
 */
package com.valvirix.sactin

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Assessment.AssessmentDetailFragment
import com.valvirix.sactin.Assessment.CreateTeacherAssessmentFragment
import com.valvirix.sactin.Assessment.StudentAssessmentActivity
import com.valvirix.sactin.Assessment.StudentAssessmentDescriptionFragment
import com.valvirix.sactin.Assessment.StudentAssessmentListFragment
import com.valvirix.sactin.Assessment.SuccessAssessmentFragment
import com.valvirix.sactin.Assessment.TeacherAssessmentActivity
import com.valvirix.sactin.Assessment.TeacherAssessmentFragment
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.TempExam.CreatePDFActivity
import com.valvirix.sactin.TestPaper.TestPaperListFragment
import com.valvirix.sactin.TestPaper.TestPaperStudentActivity
import com.valvirix.sactin.TestPaper.TestPapersTeacherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Assessments and test papers. */
@Config(shadows = [ShadowFdImageDecoder::class, ShadowPdfDocument::class])
class AssessmentTest : BackendTest() {

    /** The screen that [activity]'s navigation host [host] shows now. */
    private fun shown(activity: FragmentActivity, host: Int): Fragment {
        // settle runs first so a navigation that was just started has taken effect before the
        // host's primary fragment is read.
        settle()
        return activity.supportFragmentManager.findFragmentById(host)!!.childFragmentManager.primaryNavigationFragment!!
    }

    /** The rows on the screen of [recycler], once it has [count]. */
    private fun rows(recycler: RecyclerView, count: Int): List<View> {
        // Rows not laid out yet have no view holder and are dropped, so the result can be shorter
        // than count; callers scroll when they need a later row.
        waitFor { recycler.adapter?.itemCount == count }
        settle()
        return (0 until count).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** A parent's assessments of the child in the hub's tab [child]. */
    private fun assessments(child: Int): StudentAssessmentActivity {
        // The parent account seen here has two children, so the hub shows two tabs.
        val main = hub("9000000001", SMSUtils.PARENT_CODE)
        val tabs = main.findViewById<TabLayout>(R.id.tabLayoutChildren)
        waitFor { tabs.tabCount == 2 }
        // The tab chosen here decides which child's assessments the screen opens with.
        tabs.getTabAt(child)!!.select()
        return open(main, "Assessments", StudentAssessmentActivity::class.java)
    }

    /** Taps the assessment [row] of [count] in the list and continues in its confirmation; returns its screen. */
    private fun attempt(activity: StudentAssessmentActivity, count: Int, row: Int): StudentAssessmentDescriptionFragment {
        // Tapping an assessment opens the confirmation dialog; continuing leads to its
        // description.
        rows(activity.findViewById(R.id.recyclerAssessmentList), count)[row].performClick()
        latestDialog().findViewById<View>(R.id.textViewContinue)!!.performClick()
        return shown(activity, R.id.f) as StudentAssessmentDescriptionFragment
    }

    /** Makes an answer sheet of one photo through "Add answer" and hands it to [screen]; returns the PDF's bytes. */
    private fun answerSheet(activity: StudentAssessmentActivity, screen: Fragment): ByteArray {
        // With the permissions granted, "Add answer" starts the sheet screen instead of asking for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.requireView().findViewById<View>(R.id.textViewHead).performClick()
        // Robolectric only records the started activity, so it is built by hand from the same
        // intent.
        val started = shadowOf(activity).nextStartedActivityForResult
        val sheet = Robolectric.buildActivity(CreatePDFActivity::class.java, started.intent).setup().get()
        sheet.findViewById<View>(R.id.fabGallery).performClick()
        // A 100 by 200 picture is picked as the single page of the sheet.
        pick(sheet, picture(100, 200))
        settle()
        sheet.findViewById<View>(R.id.layoutDone).performClick()
        waitFor { sheet.isFinishing }
        val result = shadowOf(sheet).resultIntent
        // The result is handed back as RESULT_OK, the path the screen takes when a real sheet
        // screen finishes; its pdf_uri names the PDF made.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        return File(Uri.parse(result.getStringExtra("pdf_uri")).path!!).readBytes()
    }

    /**
     * Stores an answer as the server would. With one in place for an assessment and student, a
     * further submission is refused, as anAssessmentIsAnsweredOnlyOnce shows.
     */
    private fun answer(assessment: Int, student: Int, url: String) = server.table("assessment_answers").add(Gson().toJsonTree(mapOf("id" to 1,
        "fk_int_assessment_id" to assessment, "fk_int_student_id" to student, "vchr_assessment_answer" to url, "created_at" to "2024-07-01 10:00:00")))

    @Test
    fun parentSeesTheChosenChildsAssessmentsAndSwitchesChild() {
        val activity = assessments(child = 1)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerAssessmentList)
        val story = rows(list, 1)[0]
        // The first of seven rows in the overall list, whose tag and title must be the same
        // string.
        val overall = rows(activity.findViewById(R.id.recyclerviewAssessmentList), 7)[0] // each overall row shows its item
        assertEquals(overall.tag, text(overall, R.id.textViewTitle))
        assertEquals(listOf("Story writing", "English", "04 Jul 2024", "09:00 AM - 10:00 AM"),
            listOf(R.id.textViewTitle, R.id.textViewSubject, R.id.textViewStatus, R.id.textViewTime).map { text(story, it) })
        waitFor { activity.findViewById<View>(R.id.progressBar).visibility == View.GONE } // the children are in

        story.performClick() // the confirmation: cancelled, then continued for Riya, the child chosen in the hub
        latestDialog().findViewById<View>(R.id.textViewCancel)!!.performClick()
        // Cancel must close the dialog without opening the assessment.
        assertFalse(latestDialog().isShowing)
        val description = attempt(activity, 1, 0)
        // The child in tab 1 has id 12; the child in tab 0 is 11, as the submission test shows.
        assertEquals(12, description.selected_student!!.id)
        assertEquals("Story writing", text(description.requireView(), R.id.textViewTitle))

        activity.onBackPressed()
        settle()
        // Switching child opens a popup list of the children.
        activity.findViewById<View>(R.id.layoutSwitchUser).performClick()
        settle()
        val children = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        children.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // Rahul
        // The header name follows the switch.
        assertEquals("rahul joseph", text(activity.findViewById(android.R.id.content), R.id.textViewProfileName))
        // The list reloads with the newly chosen child's two assessments.
        assertEquals(listOf("Poem recital", "Fractions"), rows(activity.findViewById(R.id.recyclerAssessmentList), 2).map { text(it, R.id.textViewTitle) })
    }

    @Test
    fun studentSubmitsAnAnswerSheetOnceItIsUploaded() {
        val activity = assessments(child = 0)
        val description = attempt(activity, 2, 1)
        val view = description.requireView()
        // The question PDF of assessment 2 is shown through the embedded document viewer, with the
        // API base URL before its bucket path.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=${APIClient.BASE_URL}/bucket/assessment/questions/2.pdf",
            shadowOf(view.findViewById<WebView>(R.id.webViewAssessment)).lastLoadedUrl)

        val pdf = answerSheet(activity, description)
        assertFalse(view.findViewById<View>(R.id.textViewSubmit).isShown) // not while the sheet uploads
        waitFor { view.findViewById<View>(R.id.textViewSubmit).isShown }
        // Exactly one uploaded file must sit under the answers folder.
        val file = server.table("files").map { it.asJsonObject }.single { it["path"].asString.startsWith("assessment/answers/") }
        // Decoding as ISO-8859-1 maps each byte to one character, so the stored content equals the
        // PDF byte for byte.
        assertEquals(String(pdf, Charsets.ISO_8859_1), file["content"].asString)

        view.findViewById<View>(R.id.textViewSubmit).performClick()
        // Submitting leads to the success screen.
        waitFor { shown(activity, R.id.f) is SuccessAssessmentFragment }
        shown(activity, R.id.f).requireView().findViewById<View>(R.id.appCompatImageView)
            .draw(Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888))) // the screen shows the tick
        val answer = server.table("assessment_answers")[0].asJsonObject
        // The stored answer ties assessment 2 to student 11 and keeps the bucket URL of the
        // uploaded sheet.
        assertEquals(listOf("2", "11", APIClient.BUCKET_BASEL_URL + file["path"].asString),
            listOf("fk_int_assessment_id", "fk_int_student_id", "vchr_assessment_answer").map { answer[it].asString })
        waitFor { shown(activity, R.id.f) is StudentAssessmentListFragment } // the message goes back to the list
    }

    @Test
    fun anAssessmentIsAnsweredOnlyOnce() {
        // Seeds an earlier answer to the same assessment and student that is attempted next.
        answer(2, 11, "earlier.pdf")
        val activity = assessments(child = 0)
        val description = attempt(activity, 2, 1)
        answerSheet(activity, description)
        val submit = description.requireView().findViewById<View>(R.id.textViewSubmit)
        waitFor { submit.isShown }
        submit.performClick()
        // The server refuses a second answer and the screen reports it with this toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "Already Attempted" }
        // The screen stays on the description and stores no second answer.
        assertSame(description, shown(activity, R.id.f))
        assertEquals(1, server.table("assessment_answers").size())
    }

    @Test
    fun submittingTellsWhenTheServerRefusesOrCannotBeReached() {
        val activity = assessments(child = 0)
        val view = attempt(activity, 2, 1).let { answerSheet(activity, it); it.requireView() }
        val submit = view.findViewById<View>(R.id.textViewSubmit)
        waitFor { submit.isShown }
        SharedPrefManager.getInstance(activity).saveToken("expired") // the session has run out: the server refuses
        submit.performClick()
        // The progress bar must be hidden again once the refusal comes back.
        waitFor { view.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        // A refused call shows the generic error text.
        assertEquals(activity.getString(R.string.something_went_wrong_content), ShadowToast.getTextOfLatestToast())

        // With the server stopped, the next call fails without a reply, which shows the network
        // message.
        server.stop()
        submit.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.no_network_message) }
        assertEquals(View.GONE, view.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun leavingAssessmentScreensBeforeTheyAreDone() {
        val intent = openFromHub("9000000001", SMSUtils.PARENT_CODE, "Assessments")
        // The list screen runs its whole lifecycle to destroy while its requests are held back.
        synchronized(server) { Robolectric.buildActivity(StudentAssessmentActivity::class.java, intent).setup().pause().stop().destroy() }
        replies() // the list's children and assessments

        val activity = start(intent, StudentAssessmentActivity::class.java)
        // The sheet is made and the screen left while the lock is held, so the upload's reply
        // comes after the screen is gone.
        attempt(activity, 2, 1).let { synchronized(server) { answerSheet(activity, it); activity.onBackPressed(); settle() } }
        replies() // the answer sheet's key
        val submit = attempt(activity, 2, 1).let { answerSheet(activity, it); it.requireView().findViewById<View>(R.id.textViewSubmit) }
        waitFor { submit.isShown }
        // Submitting and leaving at once must still store the answer exactly once.
        synchronized(server) { submit.performClick(); activity.onBackPressed(); settle() }
        replies() // the answer
        assertEquals(1, server.table("assessment_answers").size())

        // Row 0 is the other assessment, which still goes through from start to success after
        // those early exits.
        val other = attempt(activity, 2, 0).let { answerSheet(activity, it); it.requireView().findViewById<View>(R.id.textViewSubmit) }
        waitFor { other.isShown }
        other.performClick()
        waitFor { shown(activity, R.id.f) is SuccessAssessmentFragment }
        shown(activity, R.id.f).requireView().findViewById<View>(R.id.appCompatImageView).draw(Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)))
        activity.onBackPressed() // before the tick is drawn
        settle()
        // Both answers are stored, even though the success screen was left early.
        assertEquals(2, server.table("assessment_answers").size())
    }

    @Test
    fun teacherSeesAnAssessmentsAnswersAndCreatesOne() {
        // The answer's sheet URL, stored and later opened from the answers list.
        val sheet = APIClient.BUCKET_BASEL_URL + "assessment/answers/1.pdf"
        answer(1, 11, sheet)
        val activity = open(hub("9000000002", SMSUtils.TEACHER_CODE), "Assessments", TeacherAssessmentActivity::class.java)
        // This teacher has three assessments; the first is the poem, with subject and class joined
        // by " | ".
        val poem = rows(activity.findViewById(R.id.recyclerView), 3)[0]
        assertEquals(listOf("Poem recital", "English | V A", "Mark: 20"), listOf(R.id.textViewTitle, R.id.textViewSubject, R.id.tv_mark).map { text(poem, it) })
        poem.performClick()
        val answers = (shown(activity, R.id.nav_host_fragment) as AssessmentDetailFragment).requireView().findViewById<ListView>(R.id.listViewAnswers)
        waitFor { answers.adapter?.count == 1 }
        // Each answer row shows the student, then the stored created_at in parentheses.
        assertEquals("7. Rahul joseph (2024-07-01 10:00:00)", answers.adapter.getItem(0))
        answers.performItemClick(null, 0, 0)
        // Tapping an answer opens its sheet URL in another activity.
        assertEquals(sheet, shadowOf(activity).nextStartedActivity.dataString)
        activity.onBackPressed()
        settle()
        rows(activity.findViewById(R.id.recyclerView), 3) // the list again, loaded anew

        activity.findViewById<View>(R.id.fab).performClick()
        val form = shown(activity, R.id.nav_host_fragment) as CreateTeacherAssessmentFragment
        val subject = form.requireView().findViewById<Spinner>(R.id.spinnerSubject)
        // The spinner fills from the server with this teacher's three subject entries.
        waitFor { subject.adapter?.count == 3 }
        subject.setSelection(1) // Maths, V A
        // Dates are typed in the "yyyy-MM-dd HH:mm:ss" form the stored rows use.
        for ((id, value) in listOf(R.id.editTextTitle to "Decimals", R.id.editTextAttachment to "/bucket/assessment/questions/4.pdf",
                R.id.editTextTotalMarks to "15", R.id.editTextExamDate to "2024-07-08 09:00:00", R.id.editTextSubmitDate to "2024-07-08 10:00:00"))
            form.requireView().findViewById<EditText>(id).setText(value)
        form.requireView().findViewById<View>(R.id.buttonSave).performClick()
        waitFor { shown(activity, R.id.nav_host_fragment) is TeacherAssessmentFragment }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The new assessment is the fourth row; scrolling lays it out so its view holder exists.
        rows(list, 4)
        list.scrollToPosition(3)
        settle()
        val decimals = list.findViewHolderForAdapterPosition(3)!!.itemView
        assertEquals(listOf("Decimals", "Maths | V A", "Mark: 15"), listOf(R.id.textViewTitle, R.id.textViewSubject, R.id.tv_mark).map { text(decimals, it) })

        server.table("assessments").remove(0) // pulled down, the list shows what is stored now
        pullToRefresh(activity.findViewById(android.R.id.content))
        // After the refresh the list counts three again, showing that it reloaded from the server
        // rather than keeping its old rows.
        waitFor { activity.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 3 }
    }

    /**
     * A test paper of teacher 2 for class V A in Maths; only id and date vary between calls.
     */
    private fun testPaper(id: Int, date: String) = Gson().toJsonTree(mapOf("id" to id, "fk_int_teacher_id" to 2, "fk_int_class_id" to 1,
        "fk_int_division_id" to 1, "vchr_class_name" to "V", "vchr_division_name" to "A", "vchr_subject_name" to "Maths",
        "date_testpaper_date" to date, "text_testpaper_description" to "Drill"))

    @Test
    fun parentPagesThroughEachChildsTestPapersAndOpensOne() {
        for (day in 1..11) server.table("test_papers").add(testPaper(100 + day, "2024-06-%02d".format(day))) // Rahul's: two pages
        val activity = Robolectric.buildActivity(TestPaperStudentActivity::class.java,
            openFromHub("9000000001", SMSUtils.PARENT_CODE, "Test Papers")).setup().get()
        val list = tab(activity, 0).findViewById<RecyclerView>(R.id.recyclerView)
        // The newest paper comes first, so the seeded papers follow the one already stored.
        val latest = rows(list, 11)[0] // ten and the loading row
        assertEquals(listOf("English", "V A", "Tenses", "12", "Jul, 2024"), listOf(R.id.textViewSubject, R.id.textViewClass,
            R.id.textViewDescription, R.id.textViewDay, R.id.textViewMonthYear).map { text(latest, it) })
        list.scrollBy(0, 10_000)
        // Scrolling to the end loads the second page; the count settles at 13.
        waitFor { list.adapter?.itemCount == 13 }

        // The second tab lists one paper, which opens its details.
        rows(tab(activity, 1).findViewById(R.id.recyclerView), 1)[0].performClick() // Riya's
        val details = shown(activity, R.id.nav_host_fragment).requireView()
        assertEquals(listOf("Spelling", "11 Jul, 2024", "English", "IIIB"), listOf(R.id.textViewDescription, R.id.textViewDate,
            R.id.textViewSubject, R.id.textViewClass).map { text(details, it) })
        // Parents can only read a paper; the edit button is hidden.
        assertEquals(View.GONE, details.findViewById<View>(R.id.fabEdit).visibility)
    }

    @Test
    fun parentsTestPapersPageOnAfterAFailedPage() {
        for (day in 1..11) server.table("test_papers").add(testPaper(100 + day, "2024-06-%02d".format(day)))
        val activity = start(openFromHub("9000000001", SMSUtils.PARENT_CODE, "Test Papers"), TestPaperStudentActivity::class.java)
        val list = tab(activity, 0).findViewById<RecyclerView>(R.id.recyclerView)
        rows(list, 11)
        var told = list.adapter!!.itemCount // the rows that the list has been told of
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Every insert and removal the adapter reports is counted, so a dropped, doubled or
            // unreported change makes told differ from the count.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += itemCount }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { told -= itemCount }
        })
        synchronized(server) { list.scrollBy(0, 10_000); calls().forEach { it.cancelAll() } } // the connection drops
        replies()
        // Scrolling back up and down again retries the page whose calls were cancelled.
        list.scrollBy(0, -100)
        list.scrollBy(0, 10_000) // the same page again
        waitFor { list.adapter?.itemCount == 13 }
        // Only the retried page's rows were reported, matching the final count of 13.
        assertEquals(13, told)
    }

    @Test
    fun leavingTestPaperScreensBeforeTheirRepliesArrive() {
        val intent = openFromHub("9000000001", SMSUtils.PARENT_CODE, "Test Papers")
        for (drop in listOf(false, true)) { // a reply, then a failure
            val papers = Robolectric.buildActivity(TestPaperStudentActivity::class.java, intent).setup()
            // The first child's tab, whose list has two rows.
            val page = tab(papers.get(), 0)
            rows(page.findViewById(R.id.recyclerView), 2)
            synchronized(server) {
                // A refresh is started and the screen destroyed while the lock is held. In the
                // second round the pending calls are also cancelled.
                pullToRefresh(page)
                papers.pause().stop().destroy()
                if (drop) calls().forEach { it.cancelAll() }
            }
            replies()
        }

        val activity = open(hub("9000000002", SMSUtils.TEACHER_CODE), "Test Papers", TestPapersTeacherActivity::class.java)
        // Opens the first of the teacher's three papers.
        rows(activity.findViewById(R.id.recyclerView), 3)[0].performClick()
        shown(activity, R.id.nav_host_fragment)
        synchronized(server) {
            // Delete is confirmed and the screen left before the reply comes back.
            shadowOf(activity).clickMenuItem(R.id.action_delete)
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            activity.onBackPressed()
            settle()
        }
        replies()
        // The deletion is still stored: two of the three papers remain.
        assertEquals(2, server.table("test_papers").size())
    }

    @Test
    fun classTeacherAddsATestPaperForASubjectOfHerClass() {
        // teacher_id 3 is not the signed-in teacher, but class 1 and division 1 are the class seen
        // as "V A" below.
        server.table("teacher_subjects").add(Gson().toJsonTree(mapOf("id" to 9, "teacher_id" to 3, "fk_int_subject_id" to 3, // George's, in Mary's class
            "fk_int_class_id" to 1, "fk_int_division_id" to 1, "vchr_subject_name" to "Science", "vchr_class_name" to "V", "vchr_division_name" to "A")))
        val activity = open(hub("9000000002", SMSUtils.TEACHER_CODE), "Test Papers", TestPapersTeacherActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        rows(list, 3)
        activity.findViewById<View>(R.id.fabAdd).performClick()
        // Six rows: each class heading followed by its subjects, the seeded Science included.
        val subjects = rows(shown(activity, R.id.nav_host_fragment).requireView().findViewById(R.id.recyclerView), 6)
        // Heading rows have textViewClass and subject rows only textViewSubject, so the elvis
        // picks whichever the row has.
        assertEquals(listOf("V A", "English", "Maths", "Science", "III B", "English"),
            subjects.map { it.findViewById<TextView>(R.id.textViewClass) ?: it.findViewById(R.id.textViewSubject) }.map { it.text.toString() })
        // Row 3 is the seeded Science subject.
        subjects[3].performClick()

        val form = shown(activity, R.id.nav_host_fragment).requireView()
        assertEquals("Science | V A", text(form, R.id.textViewSubject))
        form.findViewById<View>(R.id.textViewDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Tomorrow is used for the date. Calendar months are zero-based like the dialog's, so they
        // pass through unchanged.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // The form shows the picked date as "dd MMM, yyyy" in English.
        assertEquals(SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH).format(tomorrow.time), text(form, R.id.textViewDate))
        form.findViewById<EditText>(R.id.editTextDescription).setText("Chapter 3")
        form.findViewById<View>(R.id.buttonSave).performClick()

        // The new paper is first in the list of four.
        assertEquals(listOf("Science", "Chapter 3"), listOf(R.id.textViewSubject, R.id.textViewDescription).map { text(rows(list, 4)[0], it) })
        val stored = server.table("test_papers").last().asJsonObject
        // The server stores only the date, in "yyyy-MM-dd" form.
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(tomorrow.time), stored["date_testpaper_date"].asString)
    }

    @Test
    fun teacherEditsATestPaperAndDeletesOne() {
        val activity = open(hub("9000000002", SMSUtils.TEACHER_CODE), "Test Papers", TestPapersTeacherActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        rows(list, 3)[0].performClick() // Tenses, the latest
        shown(activity, R.id.nav_host_fragment).requireView().findViewById<View>(R.id.fabEdit).performClick()
        val form = shown(activity, R.id.nav_host_fragment).requireView()
        // The edit form opens filled with the paper's subject and class, date and description.
        assertEquals(listOf("English | V A", "12 Jul, 2024", "Tenses"),
            listOf(R.id.textViewSubject, R.id.textViewDate, R.id.editTextDescription).map { text(form, it) })
        form.findViewById<EditText>(R.id.editTextDescription).setText("Tenses and their uses")
        form.findViewById<View>(R.id.buttonSave).performClick()
        // Saving returns to the list, which keeps three rows with the first one updated.
        waitFor { shown(activity, R.id.nav_host_fragment) is TestPaperListFragment }
        assertEquals("Tenses and their uses", text(rows(list, 3)[0], R.id.textViewDescription))

        rows(list, 3)[0].performClick()
        shown(activity, R.id.nav_host_fragment)
        // Delete from the menu, then confirm in the dialog.
        shadowOf(activity).clickMenuItem(R.id.action_delete)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // The remaining two keep their order on screen, and the server holds two papers.
        assertEquals(listOf("Spelling", "Fractions and decimals"), rows(list, 2).map { text(it, R.id.textViewDescription) })
        assertEquals(2, server.table("test_papers").size())
    }
}
