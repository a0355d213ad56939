/*
 * Walks the homework flows against BackendTest's server for a teacher, the 9000000003 account and
 * a parent: listing, creating, editing, deleting, answering and viewing homework, plus
 * attachments, permissions, lost connections and recreation. Screens are chained by taking the
 * intent a tap started from the activity's shadow and building the next activity from it. Results
 * go back with receiveResult, so one test plays both sides of each startActivityForResult. attach
 * drives the attachment sheet and answers its document chooser with a Uri made by document. The
 * server's tables are read inside synchronized(server), and the seeded homework rows, ids 1 to 3,
 * are what the counts and ids in the assertions rest on.
 */
package com.valvirix.sactin

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.Admin.CompleteClassListActivity
import com.valvirix.sactin.Homework.Admin.CompleteHomeWorkListActivity
import com.valvirix.sactin.Homework.HomeWorkDetailsActivity
import com.valvirix.sactin.Homework.HomeworkViewsActivity
import com.valvirix.sactin.Homework.OnlineClassHomeworksActivity
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.Homework.Student.HomeWorkDetailsStudentActivity
import com.valvirix.sactin.Homework.Student.StudentHomeworksActivity
import com.valvirix.sactin.Homework.Student.SubmitHomeworkActivity
import com.valvirix.sactin.Homework.Teacher.AddHomeworkActivity
import com.valvirix.sactin.Homework.Teacher.ChooseAttachmentTypeBottomSheet
import com.valvirix.sactin.Homework.Teacher.ChooseSubjectsActivity
import com.valvirix.sactin.Homework.Teacher.HomeWorkListActivity
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassListActivity
import com.valvirix.sactin.Notification.QuillEditorActivty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.RandomAccessFile

class HomeworkTest : BackendTest() {
    /**
     * Teacher account whose list holds the three seeded homework rows: III B, then V A twice,
     * newest first.
     */
    private val teacher = "9000000002"
    /**
     * Parent account whose first child has English and Maths homework.
     */
    private val parent = "9000000001"
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test so attachment taps reach the sheet. The permission test denies both
     * permissions first and later calls this again to grant them.
     */
    @Before
    fun grantCameraAndStorage() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Copies out each homework row while holding the server's monitor, so the read never
     * interleaves with other code that synchronizes on server.
     */
    private fun homework() = synchronized(server) { server.table("homework").map { it.asJsonObject } }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Waits until the adapter reports exactly count items, runs frames so they are laid out, and
     * returns every item view. An unbound row makes the !! throw, so count must fit on the screen.
     */
    private fun rows(recycler: RecyclerView, count: Int): List<View> {
        waitFor { recycler.adapter?.itemCount == count }
        frames()
        return (0 until count).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Consumes the next intent the activity started and builds screen from it through
     * BackendTest's start.
     */
    private fun <T : Activity> started(from: Activity, screen: Class<T>) = start(shadowOf(from).nextStartedActivity, screen)

    private fun menu(activity: Activity, item: Int) {
        // Pending frames run first, so the click reaches the screen after its queued layout work.
        frames()
        shadowOf(activity).clickMenuItem(item)
    }

    /** The contextual action bar that a long press opened. */
    private fun actionMode(activity: Activity) =
        activity.javaClass.getDeclaredField("mActionMode").apply { isAccessible = true }.get(activity) as ActionMode

    /**
     * Makes a cache file of exactly size bytes with setLength and returns its file Uri. For
     * example, 5L * 1024 * 1024 + 1 gives 5242881 bytes, one byte over the homework limit.
     */
    private fun document(name: String, size: Long): Uri =
        Uri.fromFile(File(app.cacheDir, name).also { RandomAccessFile(it, "rw").use { f -> f.setLength(size) } })

    /** Picks [uri] as a document through the screen's attachment sheet. */
    private fun attach(activity: AppCompatActivity, uri: Uri) {
        // The add screen offers attachments from its toolbar menu. The answer screen has an
        // add-attachment row instead.
        if (activity is AddHomeworkActivity) menu(activity, R.id.action_attachment) else activity.findViewById<View>(R.id.layout_add_attachment).performClick()
        // frames lets the sheet fragment, tagged dialog, attach before it is looked up.
        frames()
        (activity.supportFragmentManager.findFragmentByTag("dialog") as ChooseAttachmentTypeBottomSheet).requireView()
            .findViewById<View>(R.id.layout_document).performClick()
        // Tapping the document option starts a chooser for result. Answering it with RESULT_OK and
        // the Uri as data plays the user's pick.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun teachersList(): Pair<HomeWorkListActivity, List<View>> {
        val list = open(hub(teacher, SMSUtils.TEACHER_CODE), "Homework", HomeWorkListActivity::class.java)
        // The teacher's list holds the three seeded homework rows.
        return list to rows(list.findViewById(R.id.recyclerView), 3)
    }

    /** The teacher's list → its button → the subject [subject] (of English V A, Maths V A, English III B). */
    private fun newHomework(subject: Int): Triple<ChooseSubjectsActivity, Intent, AddHomeworkActivity> {
        // Only the list is needed, since its rows were already waited for.
        val (list) = teachersList()
        list.findViewById<View>(R.id.fabAdd).performClick()
        // The add button starts ChooseSubjectsActivity for result, so its intent comes from the
        // for-result queue.
        val choose = Robolectric.buildActivity(ChooseSubjectsActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        rows(choose.findViewById(R.id.recyclerView), 3)[subject].performClick()
        // The intent is returned too, so a caller can send AddHomeworkActivity's result back to
        // the subject screen.
        val adding = shadowOf(choose).nextStartedActivityForResult.intent
        return Triple(choose, adding, Robolectric.buildActivity(AddHomeworkActivity::class.java, adding).setup().get())
    }

    /** A parent's hub → Homework → the first child's first homework (English V A, id 1). */
    private fun parentsDetails(): HomeWorkDetailsStudentActivity {
        // openFromHub gives the intent the parent's hub starts for Homework. The screen is built
        // from it directly.
        val homeworks = Robolectric.buildActivity(StudentHomeworksActivity::class.java, openFromHub(parent, SMSUtils.PARENT_CODE, "Homework")).setup().get()
        val rows = rows(tab(homeworks, 0).findViewById(R.id.recyclerViewHomework), 2)
        // The first child's tab lists English, then Maths. Tapping English opens homework 1.
        assertEquals(listOf("English", "Maths"), rows.map { text(it, R.id.textViewSubject) })
        rows[0].performClick()
        return started(homeworks, HomeWorkDetailsStudentActivity::class.java)
    }

    @Test
    fun principalOpensADivisionsHomeworkUnderItsDateAndDeletesOne() {
        // The 9000000003 account with the teacher code reaches Class Homework from its hub.
        val host = open(hub("9000000003", SMSUtils.TEACHER_CODE), "Class Homework", CompleteClassListActivity::class.java)
        val classes = rows(shownScreen(host).findViewById(R.id.recyclerView), 2)
        assertEquals(listOf("V", "III"), classes.map { text(it, R.id.textViewClassName) })
        // Each class row holds its own divisions list, laid out inside the row.
        val divisions = rows(classes[0].findViewById(R.id.recyclerView), 2)
        // Division rows are bare TextViews, and the second one reads B.
        assertEquals("B", (divisions[1] as TextView).text)
        divisions[0].performClick()
        val list = started(host, CompleteHomeWorkListActivity::class.java)
        assertEquals("V A", list.findViewById<TextView>(R.id.textViewTitle).text)
        val rows = rows(list.findViewById(R.id.recyclerView), 3)
        // Homework rows are grouped under a date heading. The first row is the heading 10 Jun,
        // 2024, so its class label is hidden.
        assertEquals(listOf("10 Jun, 2024", "English", "Maths"), rows.map { text(it, R.id.textViewSubject) })
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.textViewClass).visibility)

        // A long press opens the selection bar with the Maths row selected. Deleting leaves the
        // heading and English, and ids 1 and 3 at the server, so Maths was homework 2.
        rows[2].performLongClick()
        actionMode(list).menu.performIdentifierAction(R.id.action_delete, 0)
        waitFor { list.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 2 }
        assertEquals(listOf(1, 3), homework().map { it["id"].asInt })
    }

    @Test
    fun teacherOpensOwnHomeworkDeletesTheChosenAndAddsMore() {
        val (list, rows) = teachersList()
        assertEquals(listOf("III B", "V A", "V A"), rows.map { text(it, R.id.textViewClass) }) // the newest first
        rows[0].performClick()
        assertEquals(HomeWorkDetailsActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)

        // A long press starts the selection with row 0. While selecting, a plain tap on row 1 adds
        // it rather than opening it, so the bar's title becomes 2.
        rows[0].performLongClick()
        rows[1].performClick()
        assertEquals("2", actionMode(list).title)
        actionMode(list).menu.performIdentifierAction(R.id.action_delete, 0)
        // Both the server table and the list must drop to one row before the toast is read.
        waitFor { homework().size == 1 && list.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 1 }
        assertEquals("Homework Deleted Successfully", ShadowToast.getTextOfLatestToast())

        frames()
        // The add button is visible again after the deletion and still opens the subject chooser.
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.fabAdd).visibility)
        list.findViewById<View>(R.id.fabAdd).performClick()
        assertEquals(ChooseSubjectsActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun teacherSetsHomeworkWithTheEditorsTextAndADocument() {
        // Subject 1 is Maths for V A.
        val (choose, adding, add) = newHomework(1)
        assertEquals("Maths", text(add.window.decorView, R.id.textViewSubject))
        assertEquals("V A", text(add.window.decorView, R.id.textViewClass))
        val webView = add.findViewById<WebView>(R.id.webViewHomework)
        // A tap on the description WebView, down then up at (10, 10), opens the rich-text editor
        // for result.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            webView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10f, 10f, 0))
        val editing = shadowOf(add).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(QuillEditorActivty::class.java, editing.intent).setup().get()
        val delta = "{\"ops\":[{\"insert\":\"Learn the tables\\n\"}]}"
        (shadowOf(editor.findViewById<WebView>(R.id.webView)).getJavascriptInterface("AndroidInterface") as QuillEditorActivty.EditorAppInterface).datais(delta)
        shadowOf(add).receiveResult(editing.intent, Activity.RESULT_OK, shadowOf(editor).resultIntent)
        attach(add, document("tables.pdf", 1000))
        assertEquals("tables.pdf", text(add.window.decorView, R.id.textViewAttachment))

        menu(add, R.id.action_done)
        waitFor { ShadowToast.getTextOfLatestToast() == "Homework Created Successfully" }
        assertTrue(add.isFinishing)
        val row = homework().last()
        // The new row gets id 4, after the three seeded rows. The attachment path is built from
        // that id and the file name. online_class_id is 0 because no live class was chosen, and
        // the creator is user 2.
        assertEquals(listOf("4", "1", "1", "2", "Maths", delta, "/bucket/homework/4/tables.pdf", "0", "2"), listOf("id", "fk_int_class_id",
            "fk_int_division_id", "fk_int_subject_id", "vchr_subject_name", "text_homework_description", "vchr_homework_attachment",
            "online_class_id", "int_homework_created_by").map { row[it].asString })
        // The stored file holds the document's 1000 bytes, so the whole file was uploaded.
        assertEquals(1000, synchronized(server) { server.table("files").last().asJsonObject["content"].asString.length })
        // Passing the add screen's result back closes the subject chooser as well.
        shadowOf(choose).receiveResult(adding, Activity.RESULT_OK, shadowOf(add).resultIntent)
        assertTrue(choose.isFinishing)
    }

    @Test
    fun teacherEditsAHomeworkFromItsDetails() {
        val (list, rows) = teachersList()
        // Row 2 of the newest-first list is homework 1, English for V A.
        rows[2].performClick()
        val opening = shadowOf(list).nextStartedActivityForResult.intent
        val details = Robolectric.buildActivity(HomeWorkDetailsActivity::class.java, opening).setup().get()
        // The details show the seeded submission date, one day after the homework date.
        assertEquals("11 Jun, 2024", details.findViewById<EditText>(R.id.editTextSubmissionDate).text.toString())
        menu(details, R.id.action_edit)
        val editing = shadowOf(details).nextStartedActivityForResult.intent
        val edit = Robolectric.buildActivity(AddHomeworkActivity::class.java, editing).setup().get()
        assertEquals("10 Jun, 2024", edit.findViewById<EditText>(R.id.editTextHomeworkDate).text.toString())
        // The submission date opens a DatePickerDialog. updateDate takes a zero-based month, so
        // (2024, 5, 14) means 14 June, which is stored below as 2024-06-14.
        edit.findViewById<View>(R.id.editTextSubmissionDate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 5, 14) }.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()

        menu(edit, R.id.action_done)
        waitFor { ShadowToast.getTextOfLatestToast() == "Homework Updated Successfully" }
        // Only the submission date changed. The homework date, description and subject stay as
        // seeded.
        val row = homework().first()
        assertEquals(listOf("2024-06-10", "2024-06-14", "{\"ops\":[{\"insert\":\"Read chapter 4\\n\"}]}", "English"),
            listOf("date_homework_date", "date_homework_submit_date", "text_homework_description", "vchr_subject_name").map { row[it].asString })
        // Handing the edit result to the details screen makes it finish with create_status success
        // for the list behind it.
        shadowOf(details).receiveResult(editing, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        assertTrue(details.isFinishing)
        assertEquals("success", shadowOf(details).resultIntent.getStringExtra("create_status"))
    }

    @Test
    fun onlineClassListsItsHomeworkAndShowsWhenNoneIsLeft() {
        val classes = open(hub(teacher, SMSUtils.TEACHER_CODE), "Live Classes", OnlineClassListActivity::class.java)
        // Waits for three classes and scrolls the third into view, so its holder is bound.
        val list = classes.findViewById<RecyclerView>(R.id.recyclerView).apply { waitFor { adapter?.itemCount == 3 }; scrollToPosition(2) }
        frames()
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.imageViewMore).performClick() // her English class
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.action_homework))
        val screen = started(classes, OnlineClassHomeworksActivity::class.java)
        val row = rows(screen.findViewById(R.id.recyclerView), 1)[0]
        assertEquals("III B", text(row, R.id.textViewClass))
        screen.findViewById<View>(R.id.fabAdd).performClick()
        // The add button passes this class's id, 1, so new homework is tied to it.
        assertEquals(1, shadowOf(screen).nextStartedActivityForResult.intent.getIntExtra("online_class_id", 0))

        row.performLongClick()
        actionMode(screen).menu.performIdentifierAction(R.id.action_delete, 0)
        // Deleting the only row shows the no-data view. Ids 1 and 2 remain, so this class's
        // homework was 3.
        waitFor { screen.findViewById<View>(R.id.textViewNoData).visibility == View.VISIBLE }
        assertEquals(listOf(1, 2), homework().map { it["id"].asInt })
    }

    @Test
    fun parentOpensAChildsHomeworkAndAnswersItAndTheTeacherSeesWhoViewedIt() {
        val details = parentsDetails()
        // Opening the details records one view in homework_views. The teacher's viewers list below
        // depends on that row.
        waitFor { synchronized(server) { server.table("homework_views").size() } == 1 }
        menu(details, R.id.action_submit)
        val submit = started(details, SubmitHomeworkActivity::class.java)
        submit.findViewById<EditText>(R.id.editTextAnswer).setText("Chapter 4 read")
        attach(submit, document("summary.pdf", 2000))
        submit.findViewById<View>(R.id.buttonSubmit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Homework Submitted Successfully" }
        assertTrue(submit.isFinishing)
        // The answer row holds homework 1, student 11, the typed text, and a path built from the
        // homework id and the file name.
        val answer = synchronized(server) { server.table("homework_answers")[0].asJsonObject }
        assertEquals(listOf("1", "11", "Chapter 4 read", "/bucket/homework/answers/1/summary.pdf"), listOf("fk_int_homework_id",
            "fk_int_student_id", "text_homework_answer", "vchr_homework_answer_attachment").map { answer[it].asString })

        val (list, rows) = teachersList()
        // Row 2 of the teacher's newest-first list is homework 1, the one the parent just viewed.
        rows[2].performClick()
        val teachers = started(list, HomeWorkDetailsActivity::class.java)
        menu(teachers, R.id.action_views)
        val views = started(teachers, HomeworkViewsActivity::class.java)
        val viewer = rows(views.findViewById(R.id.recyclerView), 1)[0]
        assertEquals("rahul joseph", text(viewer, R.id.textViewName))
        // The title counts the viewers: one here.
        assertEquals("1 People Viewed", views.findViewById<Toolbar>(R.id.toolbarLayout).title)
    }

    @Test
    fun aNewInstallAsksForTheCameraAndStorageAtTheFirstTap() {
        // Denying both permissions imitates a new install for the rest of this test.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val details = parentsDetails()
        menu(details, R.id.action_submit)
        val submit = started(details, SubmitHomeworkActivity::class.java)
        submit.findViewById<View>(R.id.layout_add_attachment).performClick()
        frames()
        // Both permissions are asked for in one request, in this order, and no sheet opens while
        // they are denied.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(submit).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(null, submit.supportFragmentManager.findFragmentByTag("dialog"))
        // Grants both permissions again, so the next tap opens the sheet.
        grantCameraAndStorage()
        submit.findViewById<View>(R.id.layout_add_attachment).performClick()
        frames()
        assertTrue(submit.supportFragmentManager.findFragmentByTag("dialog") is ChooseAttachmentTypeBottomSheet)
    }

    @Test
    fun attachmentIsDownloadedThenOpenedThroughTheFileProvider() {
        synchronized(server) {
            // Points homework 1 at an attachment and stores its bytes under the same path without
            // the /bucket/ prefix.
            server.table("homework")[0].asJsonObject.addProperty("vchr_homework_attachment", "/bucket/homework/1/chapter4.pdf")
            server.table("files").add(JsonObject().apply { addProperty("path", "homework/1/chapter4.pdf"); addProperty("content", "%PDF chapter 4") })
        }
        val details = parentsDetails()
        assertEquals("chapter4.pdf", text(details.window.decorView, R.id.textViewAttachment))
        details.findViewById<View>(R.id.layout_attachment).performClick()
        // The download ends with a snackbar whose action opens the file, so the wait is on that
        // action appearing.
        waitFor { details.findViewById<View?>(com.google.android.material.R.id.snackbar_action) != null }
        details.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val viewing = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, viewing.action)
        // The file is shared through the app's FileProvider authority as a content Uri.
        assertEquals("content://com.valvirix.sactin.stthomaskuruppampady.provider/files/chapter4.pdf", viewing.data.toString())
        // The downloaded content is saved in filesDir under the attachment's name.
        assertEquals("%PDF chapter 4", File(details.filesDir, "chapter4.pdf").readText())
    }

    @Test
    fun documentsOverFiveMegabytesForHomeworkAndTenForAnswersAreRefused() {
        val (_, _, add) = newHomework(0)
        // One byte over 5 MiB (5242881) is refused and no attachment row shows. Exactly 5242880
        // bytes is accepted.
        attach(add, document("big.pdf", 5L * 1024 * 1024 + 1))
        assertEquals("Document Size must be less than 5 Mb", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, add.findViewById<View>(R.id.layout_attachment).visibility)
        attach(add, document("fits.pdf", 5L * 1024 * 1024))
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.layout_attachment).visibility)

        // The answer screen is built directly with the extras it reads: homework 1 and student 11.
        val intent = Intent(app, SubmitHomeworkActivity::class.java).putExtra("homework_id", 1).putExtra("student_id", 11)
        val submit = Robolectric.buildActivity(SubmitHomeworkActivity::class.java, intent).setup().get()
        // Answers allow up to 10 MiB: 10485761 bytes is refused and 10485760 is accepted.
        attach(submit, document("huge.pdf", 10L * 1024 * 1024 + 1))
        assertEquals("Document Size must be less than 10 Mb", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, submit.findViewById<View>(R.id.layout_attachment).visibility)
        attach(submit, document("large.pdf", 10L * 1024 * 1024))
        assertEquals(View.VISIBLE, submit.findViewById<View>(R.id.layout_attachment).visibility)
    }

    @Test
    fun unsupportedFilesAndEmptyAnswersAreRefused() {
        val (_, _, add) = newHomework(0)
        // The sheet accepts the .txt file, but the create request fails. Nothing is added, and the
        // done action is visible again for another try.
        attach(add, document("notes.txt", 10))
        menu(add, R.id.action_done)
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Failed to Create Homework !") == true }
        assertEquals(3, homework().size)
        assertTrue(add.findViewById<Toolbar>(R.id.toolbarLayout).menu.findItem(R.id.action_done).isVisible)

        val details = parentsDetails()
        menu(details, R.id.action_submit)
        val submit = started(details, SubmitHomeworkActivity::class.java)
        // Submitting with no answer text shows a toast and leaves the button enabled.
        submit.findViewById<View>(R.id.buttonSubmit).performClick()
        assertEquals("Please Give Some Answer", ShadowToast.getTextOfLatestToast())
        assertTrue(submit.findViewById<View>(R.id.buttonSubmit).isEnabled)
    }

    @Test
    fun listsShowNoNetworkWhenTheServerCannotBeReached() {
        // The parent's intent is taken while the server runs. Then the teacher is signed in and
        // the server stopped, so both screens below load with no server to reach.
        val intent = openFromHub(parent, SMSUtils.PARENT_CODE, "Homework")
        signIn(teacher, SMSUtils.TEACHER_CODE)
        server.stop()
        val children = Robolectric.buildActivity(StudentHomeworksActivity::class.java, intent).setup().get()
        waitFor { children.findViewById<View>(R.id.layout_no_network).visibility == View.VISIBLE }
        assertEquals("No Connection", text(children.window.decorView, R.id.textViewErrorTitle))
        // The teacher's own list is built under the teacher's sign-in and must also show the
        // no-network layout.
        val list = Robolectric.buildActivity(HomeWorkListActivity::class.java).setup().get()
        waitFor { list.findViewById<View>(R.id.layout_no_network).visibility == View.VISIBLE }
    }

    @Test
    fun leavingTheHomeworkScreensBeforeTheirRepliesArrive() {
        val children = openFromHub(parent, SMSUtils.PARENT_CODE, "Homework")
        val viewers = Intent(app, HomeworkViewsActivity::class.java).putExtra("homework_id", 1)
        // Runs once with lost set to false and once with it set to true. This test has no
        // assertion, so it passes only if nothing throws.
        for (lost in listOf(false, true)) {
            val homeworks = Robolectric.buildActivity(StudentHomeworksActivity::class.java, children).setup()
            val first = tab(homeworks.get(), 0)
            // The first tab is filled before the refresh, so the refresh is a second request still
            // open when the screens go.
            rows(first.findViewById(R.id.recyclerViewHomework), 2)
            // Inside answeredAfter, the refresh is started and three homework screens are created
            // and then destroyed at once.
            answeredAfter(lost) {
                pullToRefresh(first)
                homeworks.pause().stop().destroy()
                Robolectric.buildActivity(CompleteClassListActivity::class.java).setup().pause().stop().destroy()
                Robolectric.buildActivity(HomeworkViewsActivity::class.java, viewers).setup().pause().stop().destroy()
            }
        }
    }

    @Test
    fun aRowOpensItsHomeworkOnceTheSelectionBarIsDismissed() {
        val host = open(hub("9000000003", SMSUtils.TEACHER_CODE), "Class Homework", CompleteClassListActivity::class.java)
        val classes = rows(shownScreen(host).findViewById(R.id.recyclerView), 2)
        // Opens division A of class V.
        rows(classes[0].findViewById(R.id.recyclerView), 2)[0].performClick()
        val list = started(host, CompleteHomeWorkListActivity::class.java)
        val rows = rows(list.findViewById(R.id.recyclerView), 3)
        rows[2].performLongClick()
        actionMode(list).finish() // as the bar's back does
        // With the bar finished, a tap opens the row again, and the next long press starts a fresh
        // selection of one.
        rows[1].performClick()
        assertEquals(HomeWorkDetailsActivity::class.java.name, shadowOf(list).nextStartedActivity?.component?.className)
        rows[1].performLongClick()
        assertEquals("1", actionMode(list).title)
    }

    @Test
    fun aRotationKeepsTheAttachmentSheetAndTheEditedDescription() {
        val intent = Intent(app, SubmitHomeworkActivity::class.java).putExtra("homework_id", 1).putExtra("student_id", 11)
        val submit = Robolectric.buildActivity(SubmitHomeworkActivity::class.java, intent).setup()
        submit.get().findViewById<View>(R.id.layout_add_attachment).performClick()
        frames()
        // recreate destroys and rebuilds the activity as a rotation would. The sheet must come
        // back through the fragment manager.
        submit.recreate()
        frames()
        assertTrue(submit.get().supportFragmentManager.findFragmentByTag("dialog") is ChooseAttachmentTypeBottomSheet)

        val (list, rows) = teachersList()
        rows[2].performClick()
        val details = Robolectric.buildActivity(HomeWorkDetailsActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        menu(details, R.id.action_edit)
        val edit = Robolectric.buildActivity(AddHomeworkActivity::class.java, shadowOf(details).nextStartedActivityForResult.intent).setup()
        val webView = edit.get().findViewById<WebView>(R.id.webViewHomework)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            webView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10f, 10f, 0))
        val delta = "{\"ops\":[{\"insert\":\"Read chapter 5\\n\"}]}"
        // Fakes the editor's answer with only the description extra the add screen reads.
        shadowOf(edit.get()).receiveResult(shadowOf(edit.get()).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("description", delta))
        // Recreating after the result checks that the new description survives into the saved
        // update.
        edit.recreate()
        menu(edit.get(), R.id.action_done)
        waitFor { ShadowToast.getTextOfLatestToast() == "Homework Updated Successfully" }
        assertEquals(delta, homework().first()["text_homework_description"].asString)
    }

    @Test
    fun anAttachmentWhoseProviderGivesNoDetailsIsNamedFromItsAddress() {
        val intent = Intent(app, SubmitHomeworkActivity::class.java).putExtra("homework_id", 1).putExtra("student_id", 11)
        val submit = Robolectric.buildActivity(SubmitHomeworkActivity::class.java, intent).setup().get()
        // A content Uri whose provider gives no file details is named from its last path segment,
        // notes.pdf.
        attach(submit, Uri.parse("content://com.example.files/shared/notes.pdf"))
        assertEquals("notes.pdf", text(submit.window.decorView, R.id.textViewAttachment))
    }

    @Test
    fun subjectsStayListedWhenARefreshFails() {
        val (list) = teachersList()
        list.findViewById<View>(R.id.fabAdd).performClick()
        val choose = Robolectric.buildActivity(ChooseSubjectsActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        rows(choose.findViewById(R.id.recyclerView), 3)
        server.stop()
        // The refresh fails with the server stopped. The wait ends once the spinner stops.
        pullToRefresh(choose.window.decorView)
        waitFor { !choose.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing }
        // The three subjects loaded before stay listed, and tapping Maths still passes its
        // SubjectModel on.
        rows(choose.findViewById(R.id.recyclerView), 3)[1].performClick()
        val subject = shadowOf(choose).nextStartedActivityForResult.intent.getSerializableExtra("selected_subject") as SubjectModel
        assertEquals("Maths", subject.subject_name)
    }
}
