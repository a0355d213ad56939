/*
 * Drives the temporary-exam screens against the test backend. In the first case a parent lists a
 * child's exam and opens its question paper, which must reach a PDF viewer intact. In the second
 * the server is down, so the paper must be shown as failed and no viewer started. The answer-sheet
 * screen's picked photos are reordered and removed by dragging, and its result intent must return
 * the photos' Uris and a PDF. Helpers such as openFromHub, tab, waitFor, pick, settle and
 * latestDialog come from BackendTest, and the two shadows configured below apply to every test
 * here.
 */
package com.valvirix.sactin

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.TempExam.CreatePDFActivity
import com.valvirix.sactin.TempExam.ExamActivity
import com.valvirix.sactin.TempExam.TempExamStudentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * With ShadowPdfDocument the written PDF holds one /Type /Page object per started page, which is
 * what the page count at the end of the answer-sheet test reads.
 */
@Config(shadows = [ShadowFdImageDecoder::class, ShadowPdfDocument::class])
class TempExamTest : BackendTest() {

    @Test
    fun parentOpensTheQuestionPaperOfAChildsExam() {
        val intent = openFromHub("9000000001", SMSUtils.PARENT_CODE, "Temporary Exams")
        val tabs = Robolectric.buildActivity(TempExamStudentActivity::class.java, intent).setup().get()
        val exams = tab(tabs, 0).findViewById<ListView>(R.id.listViewExams)
        waitFor { exams.adapter?.count == 1 }
        assertEquals("Maths: Unit test 1\nSubmit by 15 Dec, 04:00 PM", exams.adapter.getItem(0))
        exams.performItemClick(null, 0, 0)

        val paper = Robolectric.buildActivity(ExamActivity::class.java, shadowOf(tabs).nextStartedActivity).setup().get()
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity on the next
        // line still returns the viewer.
        waitFor { shadowOf(paper).peekNextStartedActivity() != null }
        val viewer = shadowOf(paper).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/pdf", viewer.action to viewer.type)
        val served = server.table("files")[0].asJsonObject["content"].asString
        // The viewer's Uri must give back exactly the content stored in the first row of the
        // server's files table.
        assertEquals(served, paper.contentResolver.openInputStream(viewer.data!!)!!.reader().readText())
    }

    @Test
    fun aQuestionPaperThatCannotBeFetchedIsReportedAsFailed() {
        val intent = openFromHub("9000000001", SMSUtils.PARENT_CODE, "Temporary Exams")
        val tabs = Robolectric.buildActivity(TempExamStudentActivity::class.java, intent).setup().get()
        val exams = tab(tabs, 0).findViewById<ListView>(R.id.listViewExams)
        waitFor { exams.adapter?.count == 1 }
        exams.performItemClick(null, 0, 0)
        server.stop() // the device is offline; the bucket by its address, to which no connection is kept from the pictures' loads
        System.setProperty("sactin.bucket_url", APIClient.BASE_URL.replace("localhost", "127.0.0.1") + "/bucket/")
        try {
            val paper = Robolectric.buildActivity(ExamActivity::class.java, shadowOf(tabs).nextStartedActivity).setup().get()
            waitFor { paper.findViewById<View>(R.id.root_layout).visibility == View.GONE } // "Failed To Download"
            assertNull(shadowOf(paper).nextStartedActivity)
        } finally {
            System.clearProperty("sactin.bucket_url")
        }
    }

    /** A finger on the page at [position]: moves it by dy (MotionEvent actions), as on a screen. */
    private fun finger(recycler: RecyclerView, position: Int): (Int, Float) -> Unit {
        val page = recycler.findViewHolderForAdapterPosition(position)!!.itemView
        val x = page.left + page.width / 2f
        val y = page.top + page.height / 2f
        // One time serves as both down and event time of every event, and x and y stay fixed from
        // where the page lay when the finger was made, so later moves are offsets from that first
        // centre.
        val time = SystemClock.uptimeMillis()
        return { action, dy -> recycler.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y + dy, 0)) }
    }

    @Test
    fun answerSheetPdfHasThePhotosInTheOrderChosen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val sheet = Robolectric.buildActivity(CreatePDFActivity::class.java).setup().get()
        // Adapter positions 0, 1 and 2 hold the wide, tall and square pictures, in the order
        // picked.
        for ((width, height) in listOf(200 to 100, 100 to 200, 150 to 150)) {
            sheet.findViewById<View>(R.id.fabGallery).performClick()
            pick(sheet, picture(width, height))
        }
        settle()
        val pages = sheet.findViewById<RecyclerView>(R.id.recyclerViewImages)
        finger(pages, 2).let { // part way up, still below "Remove": let go, it stays
            it(MotionEvent.ACTION_DOWN, 0f); it(MotionEvent.ACTION_MOVE, 0f); settle()
            it(MotionEvent.ACTION_MOVE, -120f); it(MotionEvent.ACTION_UP, -120f)
        }
        pages.draw(Canvas())
        settle()
        assertNull(ShadowDialog.getLatestDialog())
        finger(pages, 2).let { // the square page up to the first place (the list lays out before it is let go)
            it(MotionEvent.ACTION_DOWN, 0f); it(MotionEvent.ACTION_MOVE, 0f); settle()
            it(MotionEvent.ACTION_MOVE, -200f); it(MotionEvent.ACTION_MOVE, -170f); settle(); it(MotionEvent.ACTION_UP, -170f)
        }
        settle()
        assertNull(ShadowDialog.getLatestDialog()) // moved, not dropped on "Remove"
        finger(pages, 1).let { // the wide page, now in the top row, dropped on "Remove" above the list
            it(MotionEvent.ACTION_DOWN, 0f); it(MotionEvent.ACTION_MOVE, 0f); settle()
            it(MotionEvent.ACTION_MOVE, -100f); it(MotionEvent.ACTION_UP, -100f)
        }
        pages.draw(Canvas()) // the frame after the drop, where the list sees what the page lies on
        settle()
        latestDialog().getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick() // "Are you sure..?"
        settle()
        sheet.findViewById<View>(R.id.layoutDone).performClick()
        waitFor { sheet.isFinishing }
        val result = shadowOf(sheet).resultIntent
        // Each returned Uri is read back and decoded, then reduced to its size as "WxH" so the
        // order can be compared.
        @Suppress("UNCHECKED_CAST") val pictures = (result.getSerializableExtra("image_uris") as ArrayList<android.net.Uri>).map {
            val bytes = sheet.contentResolver.openInputStream(it)!!.readBytes()
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size).run { "${width}x$height" }
        }
        // After the square moved first the order was square, wide, tall; removing the wide one at
        // position 1 leaves 150x150 then 100x200.
        assertEquals(listOf("150x150", "100x200"), pictures)
        val pdf = File(android.net.Uri.parse(result.getStringExtra("pdf_uri")).path!!).readText()
        assertEquals(2, Regex("/Type /Page ").findAll(pdf).count()) // a page a picture (the host's stand-in keeps no drawing)
    }
}
