/*
 * Robolectric tests of the online exam screens, covering a parent answering for a child and a
 * teacher setting exams, checked both on screen and in the server tables. The top-level helpers
 * run the main looper, write test images, answer gallery pickers, fetch the latest dialog and
 * switch the child tabs. A parent test walks from the exam list to the sitting screen, then to the
 * answer fragment in that screen's nav host. Teacher tests go from the exam list to the exam form
 * and its question fragment. The paging tests grow the exam table with moreExams so the lists need
 * a second page.
 */
package com.valvirix.sactin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.OnlineExam.AddOnlineExamActivity
import com.valvirix.sactin.OnlineExam.AddQuestionFragment
import com.valvirix.sactin.OnlineExam.AnswerQuestionFragment
import com.valvirix.sactin.OnlineExam.DialogWritePad
import com.valvirix.sactin.OnlineExam.OnlineExamListStudentActivity
import com.valvirix.sactin.OnlineExam.OnlineExamListTeacherActivity
import com.valvirix.sactin.OnlineExam.OnlineExamStudentActivity
import com.valvirix.sactin.OnlineExam.OnlineExamTeacherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Runs the main looper a while (animations, fragment transactions). */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/** An image file of the given size, as a camera or gallery would give it. */
fun picture(width: Int, height: Int): Uri {
    // The file is named by size, so two calls with the same size overwrite one file in the cache
    // directory.
    val file = File(RuntimeEnvironment.getApplication().cacheDir, "picture_${width}x$height.png")
    // Writes a blank bitmap as PNG at full quality; use closes the stream even if compress throws.
    FileOutputStream(file).use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** Answers the picker the screen started last with [uri]. */
fun pick(activity: Activity, uri: Uri) {
    // Takes the next recorded start without skipping any, so an earlier start that is not a picker
    // fails the assertion below.
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_PICK, started.intent.action)
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
}

/**
 * Throws if no dialog was shown or if the latest one is not an AndroidX AlertDialog.
 */
fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

/** The view of the children's tab [index] (ViewPager viewPager) of [activity]. */
fun BackendTest.tab(activity: Activity, index: Int): View {
    val pager = activity.findViewById<ViewPager>(R.id.viewPager)
    // Two tabs mean the children have been loaded into the pager.
    waitFor { pager.adapter?.count == 2 }
    pager.currentItem = index
    // The tab's fragment needs the looper run before it has a view; requireView below throws
    // otherwise.
    settle()
    return (pager.adapter as CustomViewPagerAdapter).getItem(index).requireView()
}

/**
 * Every test in this class runs with ShadowFdImageDecoder in place.
 */
@Config(shadows = [ShadowFdImageDecoder::class])
class OnlineExamTest : BackendTest() {

    private fun rows(recycler: RecyclerView, count: Int): List<View> {
        // Waits for the data first, then settles so the list lays out rows for it.
        waitFor { recycler.adapter?.itemCount == count }
        settle()
        // Positions without a laid-out row give no view holder and are dropped, so the result can
        // be shorter than count.
        return (0 until count).mapNotNull { recycler.findViewHolderForAdapterPosition(it)?.itemView } // those on the screen
    }

    private fun title(row: View) = row.findViewById<TextView>(R.id.textViewTitle).text.toString()

    /**
     * Always the parent's list, opened through the hub with PARENT_CODE.
     */
    private fun examList() = Robolectric.buildActivity(OnlineExamListStudentActivity::class.java,
        openFromHub("9000000001", SMSUtils.PARENT_CODE, "Online Exams")).setup().get()

    /** Opens Rahul's exam "Fractions" from the list and its question [number] in the answer screen. */
    private fun answerScreen(number: Int): Pair<OnlineExamStudentActivity, AnswerQuestionFragment> {
        val list = examList()
        // Clicking the exam row starts the sitting screen, whose intent is then taken from the
        // list's recorded starts.
        rows(tab(list, 0).findViewById(R.id.recyclerView), 2).first { title(it) == "Fractions" }.performClick()
        val sitting = Robolectric.buildActivity(OnlineExamStudentActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val questions = sitting.findViewById<ListView>(R.id.listViewQuestions)
        waitFor { questions.adapter?.count == 2 }
        // Questions are numbered from 1 and list positions from 0, so question 2 is at position 1.
        questions.performItemClick(null, number - 1, 0)
        // The click navigates inside the nav host; settling lets the answer fragment become the
        // primary one.
        settle()
        val host = sitting.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        return sitting to host.primaryNavigationFragment as AnswerQuestionFragment
    }

    @Test
    fun parentSeesEachChildsPublishedExamsAndOpensOnlyThoseNotOver() {
        val list = examList()
        val exams = rows(tab(list, 0).findViewById(R.id.recyclerView), 2)
        // Only the first child's published exams are listed, in this order.
        assertEquals(listOf("Decimals", "Fractions"), exams.map(::title))
        assertEquals("Maths | V A", exams[1].findViewById<TextView>(R.id.textViewSubject).text.toString())

        exams[0].performClick() // over
        // An exam that is over gives a toast and starts nothing.
        assertEquals("Exam Over", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(list).nextStartedActivity)
        exams[1].performClick() // ongoing
        // An ongoing exam starts the sitting screen and passes the chosen child as the serialized
        // student extra.
        val sitting = shadowOf(list).nextStartedActivity
        assertEquals(OnlineExamStudentActivity::class.java.name, sitting.component!!.className)
        assertEquals(11, (sitting.getSerializableExtra("student") as com.valvirix.sactin.Student.StudentModel).id)
        val riya = tab(list, 1) // her class has only an exam not yet published
        // The second tab shows the no-data view instead of a list.
        waitFor { riya.findViewById<View>(R.id.textViewNoData).visibility == View.VISIBLE }
    }

    @Test
    fun studentAnswersWithTextAPictureAndAWriting() {
        // Granting these first lets the image slots open their source chooser;
        // anAnswerNeedsTextOrAPictureAndPicturesNeedPermissions shows the refusal without them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val (sitting, answer) = answerScreen(2)
        val view = answer.requireView()
        assertEquals("Question No. 2", view.findViewById<TextView>(R.id.textViewQuestionNumber).text.toString())
        view.findViewById<EditText>(R.id.editTextAnswer).setText("2/4 = (1x2)/(2x2) = 1/2")

        view.findViewById<View>(R.id.imageViewImage).performClick()
        latestDialog().listView.performItemClick(null, 1, 0) // Gallery
        // The chooser started a gallery pick, answered here with a 200 by 100 image; the remove
        // icon appears once the slot holds it.
        pick(sitting, picture(200, 100))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.imageViewRemoveImage).visibility)

        view.findViewById<View>(R.id.imageViewImage1).performClick()
        latestDialog().listView.performItemClick(null, 2, 0) // Write Pad
        settle()
        // The write pad is a dialog fragment added under the tag "dialogwritepad" to the answer
        // fragment's parent manager.
        val pad = (answer.parentFragmentManager.findFragmentByTag("dialogwritepad") as DialogWritePad).requireView()
        // A down, a move and an up along y 20, from x 10 to 90, draw one stroke.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 90f))
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state, and the
            // times here are zero.
            pad.findViewById<View>(R.id.writePad).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20f, 0))
        // Done hands the drawing back to the second image slot, which must then hold a drawable.
        pad.findViewById<View>(R.id.buttonDone).performClick()
        settle()
        assertTrue((view.findViewById<ImageView>(R.id.imageViewImage1).drawable) != null)

        view.findViewById<View>(R.id.imageViewImage).performClick() // full-screen preview
        // A filled slot opens a popup preview rather than the chooser, read here as the latest
        // popup window.
        val preview = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(preview.isShowing && preview.contentView.findViewById<ImageView>(R.id.image).drawable != null)
        // Dismissed so that later clicks reach the answer screen.
        preview.dismiss()

        view.findViewById<View>(R.id.buttonSubmit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Answer submitted" }
        // The first stored answer keeps the text and two attachment paths, one per filled slot, in
        // slot order.
        val stored = server.table("online_exam_answers")[0].asJsonObject
        assertEquals("2/4 = (1x2)/(2x2) = 1/2", stored["vchr_answer"].asString)
        assertEquals(listOf("online_exams/answers/1/attachment", "online_exams/answers/1/attachment_1"),
            stored["attachments"].asJsonArray.map { it.asString })
        settle() // back on the paper, the question marked answered
        val paper = sitting.findViewById<ListView>(R.id.listViewQuestions)
        // The answered entry shows the text and a count of attached images.
        assertEquals("2. Show that 2/4 = 1/2.\nAnswered: 2/4 = (1x2)/(2x2) = 1/2 (2 images)", paper.adapter.getItem(1).toString())
        assertEquals("1. 1/2 + 1/4 = ?\n    1) 3/4\n    2) 2/6", paper.adapter.getItem(0).toString()) // no correct option for students
    }

    @Test
    fun anAnswerNeedsTextOrAPictureAndPicturesNeedPermissions() {
        val view = answerScreen(1).second.requireView()
        // Without the camera and storage grants, tapping an image slot only toasts.
        view.findViewById<View>(R.id.imageViewImage).performClick()
        assertEquals("Camera and Storage Permission Required", ShadowToast.getTextOfLatestToast())
        // An answer with neither text nor image is refused before sending, leaving no row and the
        // submit button enabled.
        view.findViewById<View>(R.id.buttonSubmit).performClick()
        assertEquals("Please Give An Answer !", ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.table("online_exam_answers").size())
        assertTrue(view.findViewById<Button>(R.id.buttonSubmit).isEnabled)
    }

    private fun teachersList(): Pair<OnlineExamListTeacherActivity, RecyclerView> {
        // The teacher's list, opened through the hub with TEACHER_CODE.
        val intent = openFromHub("9000000002", SMSUtils.TEACHER_CODE, "Online Exams")
        val list = Robolectric.buildActivity(OnlineExamListTeacherActivity::class.java, intent).setup().get()
        return list to list.findViewById(R.id.recyclerView)
    }

    /**
     * Unlike the reader of the same name in OfficeTest, this helper writes the value into an
     * EditText.
     */
    private fun text(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    @Test
    fun teacherSetsANewExamAndAddsAQuestionWithOptions() {
        val (list, recycler) = teachersList()
        // Three exams listed mark the first load as done before adding.
        rows(recycler, 3)
        list.findViewById<View>(R.id.fabAdd).performClick()
        // The add button starts the form for a result; the same intent is used at the end to
        // answer the list.
        val started = shadowOf(list).nextStartedActivityForResult
        val form = Robolectric.buildActivity(OnlineExamTeacherActivity::class.java, started.intent).setup().get()
        val subjects = form.findViewById<Spinner>(R.id.spinnerSubject)
        // Waits for the three subject entries before selecting; position 2 is the one whose
        // subject, class and division are asserted below.
        waitFor { subjects.adapter?.count == 3 }
        subjects.setSelection(2)
        for ((id, value) in listOf(R.id.editTextTitle to "Nouns", R.id.editTextTotalMarks to "10",
                R.id.editTextExamDate to "2026-12-21 10:00:00", R.id.editTextSubmitDate to "2026-12-21 10:30:00")) text(form, id, value)
        // Ticking publish is what makes int_publish_status read "1".
        form.findViewById<CheckBox>(R.id.checkBoxPublish).isChecked = true
        form.findViewById<View>(R.id.buttonSave).performClick()
        // The add-question button shows only once the exam has been saved.
        waitFor { form.findViewById<View>(R.id.buttonAddQuestion).visibility == View.VISIBLE }
        // Index 3 is the fourth row, the one this save added to the three existing exams.
        val exam = server.table("online_exams")[3].asJsonObject
        assertEquals(listOf("Nouns", "English", "III", "B", "1"),
            listOf("vchr_online_exam_title", "vchr_subject_name", "vchr_class_name", "vchr_division_name", "int_publish_status").map { exam[it].asString })

        form.findViewById<View>(R.id.buttonAddQuestion).performClick()
        settle()
        val adding = (form.supportFragmentManager.findFragmentById(R.id.fragment_container) as AddQuestionFragment).requireView()
        adding.findViewById<EditText>(R.id.editTextQuestion).setText("Which word is a noun?")
        for (option in listOf("run", "river")) {
            // Each option opens a dialog whose focused view is its text field, and the positive
            // button adds what was typed.
            adding.findViewById<View>(R.id.buttonAddOption).performClick()
            (latestDialog().currentFocus as EditText).setText(option)
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        settle()
        // Ticks the second option, "river", as the correct one.
        rows(adding.findViewById(R.id.recyclerViewOptions), 2)[1].findViewById<View>(R.id.appCompatCheckBox).performClick()
        adding.findViewById<View>(R.id.buttonSaveQuestion).performClick()
        val questions = form.findViewById<ListView>(R.id.listViewQuestions)
        waitFor { questions.adapter?.count == 1 }
        // The teacher's paper marks the ticked option with a check mark.
        assertEquals("1. Which word is a noun?\n    1) run\n    2) river \u2713", questions.adapter.getItem(0).toString())

        // back on the list, the new exam heads it
        shadowOf(list).receiveResult(started.intent, shadowOf(form).resultCode, null)
        // Feeding the form's result code back makes the list reload: four rows now, with the new
        // exam first.
        assertEquals("Nouns", title(rows(recycler, 4)[0]))
    }

    @Test
    fun teacherOpensAnExamAndChangesIt() {
        val (list, recycler) = teachersList()
        rows(recycler, 3)[0].performClick() // the newest, for III B
        // Opening an existing exam goes to AddOnlineExamActivity rather than to the new-exam form.
        val form = Robolectric.buildActivity(AddOnlineExamActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        val subjects = form.findViewById<Spinner>(R.id.spinnerSubject)
        // The subject list and the question list load separately, so the wait covers both
        // adapters.
        waitFor { subjects.adapter != null && form.findViewById<ListView>(R.id.listViewQuestions).adapter != null }
        assertEquals("Tenses" to "English | III B", form.findViewById<EditText>(R.id.editTextTitle).text.toString() to subjects.selectedItem)
        text(form, R.id.editTextTitle, "Past tense")
        form.findViewById<View>(R.id.buttonSave).performClick()
        // The row is taken before the wait, so the wait passes only if the server updates that
        // same object in place.
        val exam = server.table("online_exams")[2].asJsonObject
        waitFor { exam["vchr_online_exam_title"].asString == "Past tense" }
        // Three rows remain, so the save changed the exam rather than adding one, and the class is
        // kept.
        assertEquals(3 to "III", server.table("online_exams").size() to exam["vchr_class_name"].asString)
    }

    /** Nine more of Mary's exams for Rahul's class, 12 in all, 11 of them Rahul's. */
    private fun moreExams() {
        val exams = server.table("online_exams")
        // deepCopy keeps these edits off exam 0, and ids 4 to 12 give nine copies.
        for (id in 4..12) exams.add(exams[0].asJsonObject.deepCopy().apply { addProperty("id", id); addProperty("vchr_online_exam_title", "Exam $id") })
    }

    @Test
    fun teachersExamsComeAPageAtATime() {
        moreExams()
        val (_, recycler) = teachersList()
        rows(recycler, 11) // ten and the loading row
        // Scrolling far past the end asks for the next page; 12 rows are all twelve exams, with
        // the loading row gone.
        recycler.scrollBy(0, 5000)
        waitFor { recycler.adapter?.itemCount == 12 }
    }

    @Test
    fun theNextPageOfExamsIsInsertedBelowTheFirstForTheTeacherAndTheParent() {
        moreExams()
        val (_, teachers) = teachersList()
        rows(teachers, 11)
        // reports records the changes the adapter announces from this point on.
        val toTeacher = reports(teachers)
        teachers.scrollBy(0, 5000)
        // The teacher's twelve exams make one page of 10 and a second page of 2.
        waitFor { teachers.adapter?.itemCount == 12 }
        assertEquals(listOf("removed 10+1", "inserted 10+2"), toTeacher) // the loading row goes, the last two come

        val rahul = tab(examList(), 0).findViewById<RecyclerView>(R.id.recyclerView)
        rows(rahul, 11)
        val toParent = reports(rahul)
        rahul.scrollBy(0, 5000)
        waitFor { toParent.isNotEmpty() }
        // The parent's child has 11 exams, so the second page holds just one.
        assertEquals(listOf("removed 10+1", "inserted 10+1"), toParent)
    }

    @Test
    fun aPageOfExamsThatFailedToLoadComesWithTheNextScroll() {
        moreExams()
        val (list, recycler) = teachersList()
        rows(recycler, 11)
        offline { // the network gone
            recycler.scrollBy(0, 5000)
            // The failed page shows the network message.
            waitFor { ShadowToast.getTextOfLatestToast() == list.getString(R.string.no_network_message) }
        }
        // At the bottom, a further downward scroll moves nothing and reports no scroll, so the
        // list is moved up first to let the next scroll reach the end again.
        recycler.scrollBy(0, -100)
        recycler.scrollBy(0, 5000)
        // The retried page loads, giving all 12 rows.
        waitFor { recycler.adapter?.itemCount == 12 }
    }

    /** Mary's exam "Tenses", opened from her list, adding a question. */
    private fun addingAQuestion(): Pair<AddOnlineExamActivity, View> {
        val (list, recycler) = teachersList()
        // The first row is the newest exam.
        rows(recycler, 3)[0].performClick()
        val form = Robolectric.buildActivity(AddOnlineExamActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        waitFor { form.findViewById<ListView>(R.id.listViewQuestions).adapter != null }
        form.findViewById<View>(R.id.buttonAddQuestion).performClick()
        settle()
        // The question fragment is placed in fragment_container, not in the nav host.
        val adding = (form.supportFragmentManager.findFragmentById(R.id.fragment_container) as AddQuestionFragment).requireView()
        adding.findViewById<EditText>(R.id.editTextQuestion).setText("Which word is a verb?")
        return form to adding
    }

    @Test
    fun theTickedOptionStaysTickedAsTheOptionsScroll() {
        val (form, adding) = addingAQuestion()
        // Twenty options make the list longer than the screen, so rows are recycled as it scrolls.
        for (i in 1..20) {
            adding.findViewById<View>(R.id.buttonAddOption).performClick()
            (latestDialog().currentFocus as EditText).setText("word $i")
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        val options = adding.findViewById<RecyclerView>(R.id.recyclerViewOptions)
        rows(options, 20)[0].findViewById<View>(R.id.appCompatCheckBox).performClick()
        // Forty steps of 30 px move the list 1200 px.
        repeat(40) { options.scrollBy(0, 30) } // its row goes off and is bound again to other options
        adding.findViewById<View>(R.id.buttonSaveQuestion).performClick()
        val questions = form.findViewById<ListView>(R.id.listViewQuestions)
        waitFor { questions.adapter?.count == 1 }
        assertEquals("    1) word 1 \u2713", questions.adapter.getItem(0).toString().lines()[1])
    }

    @Test
    fun leavingAQuestionBeforeItIsSaved() {
        val (form, adding) = addingAQuestion()
        synchronized(server) { // the stand-in answers once the question is left
            // The save request goes out while the lock is held, and the fragment is popped before
            // the lock is released.
            adding.findViewById<View>(R.id.buttonSaveQuestion).performClick()
            form.supportFragmentManager.popBackStackImmediate()
        }
        // Reaching three rows shows the save still got through after the fragment was gone.
        waitFor { server.table("online_exam_questions").size() == 3 }
        // Runs the callbacks the answer posted, which must not fail on the popped fragment.
        settle()
    }

    @Test
    fun anAnswerGivenAfterTheScreenIsMadeAnewIsMarkedOnThePaper() {
        val list = examList()
        rows(tab(list, 0).findViewById(R.id.recyclerView), 2).first { title(it) == "Fractions" }.performClick()
        // Kept as a controller so the activity can be recreated.
        val sitting = Robolectric.buildActivity(OnlineExamStudentActivity::class.java, shadowOf(list).nextStartedActivity).setup()
        val questions = sitting.get().findViewById<ListView>(R.id.listViewQuestions)
        waitFor { questions.adapter?.count == 2 }
        questions.performItemClick(null, 1, 0)
        settle()
        sitting.recreate() // turned while answering
        settle()
        // recreate builds a new activity, so the host and the answer fragment are looked up again
        // through sitting.get().
        val host = sitting.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
        val answer = (host.primaryNavigationFragment as AnswerQuestionFragment).requireView()
        answer.findViewById<EditText>(R.id.editTextAnswer).setText("2/4 = 1/2")
        answer.findViewById<View>(R.id.buttonSubmit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Answer submitted" }
        // The paper is read again from the recreated activity and must have reloaded its two
        // questions.
        val paper = sitting.get().findViewById<ListView>(R.id.listViewQuestions)
        waitFor { paper?.adapter?.count == 2 }
        // The entry carries the text only, since no image was attached.
        assertEquals("2. Show that 2/4 = 1/2.\nAnswered: 2/4 = 1/2", paper.adapter.getItem(1).toString())
    }
}
