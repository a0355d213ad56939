/*
 * Shows one homework read-only, using the homework add layout with its fields disabled. It marks
 * the homework as viewed for the student in the "student_id" extra. The homework is read from a
 * static holder, which must be filled by setMDetails before the activity starts. Subclasses can
 * replace the homework, the menu and how the viewed call is sent. Editing is started for a result,
 * and a successful edit ends this screen with a "create_status" result. An attachment is
 * downloaded on a background task and can then be opened with another app.
 */
package com.valvirix.sactin.Homework

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.Student.SubmitHomeworkActivity
import com.valvirix.sactin.Homework.Teacher.AddHomeworkActivity
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.activity_add_homework.*
import retrofit2.Call
import java.io.File
import java.net.URL

/** A homework as its list hands it over: subject, class, dates, description and attachment (downloaded, then opened);
 *  it is marked viewed. A teacher edits it and sees who viewed it (the list refreshes after an edit). */
open class HomeWorkDetailsActivity : AppCompatActivity() {
    /**
     * Links the edit activity started from the menu to the result checked in onActivityResult.
     */
    val REQ_CODE = 100
    /**
     * Defaults to the static details, which throws when setMDetails was never called.
     */
    protected open val homework: HomeWorkModel get() = details
    protected open val menuId = R.menu.menu_homework_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_homework)
        setSupportActionBar(toolbarLayout)
        textViewSubject.text = homework.subject_name
        textViewClass.text = "${homework.class_name} ${homework.division_name}"
        ImageViewIcon.setImageResource(SubjectUtils.getSubjectIconResource(homework.subject_name))
        ImageViewIcon.setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(homework.subject_name))
        // Both dates are turned from yyyy-MM-dd into dd MMM, yyyy and disabled, so they only
        // display.
        for ((view, date) in listOf(editTextHomeworkDate to homework.homework_date, editTextSubmissionDate to homework.homework_submit_date)) {
            view.setText(SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", date))
            view.isEnabled = false
        }
        webViewHomework.settings.javaScriptEnabled = true
        webViewHomework.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // The description is put into the setData call as it stands, so it has to be a
                // JavaScript expression; an empty or null one is not sent.
                homework.homework_description?.takeIf { it.isNotEmpty() }?.let { view.evaluateJavascript("setData($it)", null) }
            }
        }
        // onPageFinished runs after this asset page loads, which is when setData is available to
        // call.
        webViewHomework.loadUrl("file:///android_asset/quill_view.html")
        // The shared layout's close icon is hidden here.
        imageViewClose.visibility = View.GONE
        // The attachment row is set up only when there is an attachment path.
        if (homework.homework_attachment.isNotEmpty()) {
            textViewAttachment.text = URLUtil.guessFileName(homework.homework_attachment, null, null)
            layout_attachment.visibility = View.VISIBLE
            layout_attachment.setOnClickListener {
                progressBar.visibility = View.VISIBLE
                // The download URL is BASE_URL followed by the stored attachment path.
                DownloadTask(this).execute(APIClient.BASE_URL + homework.homework_attachment)
            }
        }
        // A missing "student_id" extra is sent as 0.
        markViewed(APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
            .setHomeworkViewed(homework.id, intent.getIntExtra("student_id", 0)))
    }

    protected open fun markViewed(call: Call<APIInterface.Model.SetHomeworkViewedResult>) =
        call.enqueue(HomeWorkDetailsActivitySetHomeworkViewedClosure())

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(menuId, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Started for a result so that a successful edit can close this screen.
            R.id.action_edit -> startActivityForResult(Intent(this, AddHomeworkActivity::class.java).putExtra("homework", homework), REQ_CODE)
            R.id.action_views -> startActivity(Intent(this, HomeworkViewsActivity::class.java).putExtra("homework_id", homework.id))
            R.id.action_submit -> startActivity(Intent(this, SubmitHomeworkActivity::class.java)
                .putExtra("homework_id", homework.id).putExtra("student_id", intent.getIntExtra("student_id", 0)))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful edit from this screen passes "create_status" "success" back to the
        // caller and closes this screen.
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, Intent().putExtra("create_status", "success"))
            finish()
        }
    }

    /**
     * The MIME type comes from SMSUtils, and the viewer is given read permission on the uri. Any
     * exception, such as no app handling the type, shows a toast instead.
     */
    fun openAttachement(context: Context, uri: Uri) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, SMSUtils.getMimeType(context, uri))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (e: Exception) {
            Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
        }
    }

    /** Downloads the attachment into the app's files; then offers to open it. */
    class DownloadTask(val activity: HomeWorkDetailsActivity) : AsyncTask<String, Void, String?>() {
        /**
         * The file is named from the URL and written under filesDir, so a later download with the
         * same name overwrites it. Any exception gives null.
         */
        override fun doInBackground(vararg urls: String): String? = try {
            val file = File(activity.filesDir, URLUtil.guessFileName(urls[0], null, null))
            // `use` closes both the network stream and the file, even when copying fails.
            URL(urls[0]).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            file.path
        } catch (e: Exception) {
            null
        }

        override fun onPostExecute(result: String?) {
            // The progress bar is hidden whether the download worked or failed.
            activity.progressBar.visibility = View.GONE
            // A null path means the download failed. Otherwise an indefinite snackbar offers to
            // open the saved file.
            if (result == null) Toasty.error(activity, "Download Failed !", Toast.LENGTH_SHORT, true).show()
            else Snackbar.make(activity.layout_attachment, "Downloaded", Snackbar.LENGTH_INDEFINITE)
                .setAction("Open", HomeWorkDetailsActivityDownloadTaskOnPostExecuteClosure(this, result)).show()
        }
    }

    companion object {
        /**
         * One static value shared by every instance, so the most recent setMDetails call decides
         * what any new screen shows.
         */
        private lateinit var details: HomeWorkModel

        fun setMDetails(item: HomeWorkModel) {
            details = item
        }
    }
}
