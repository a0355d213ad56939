/*
 * Downloads an exam question paper named by the TempExamModel in the launching intent, caches it
 * in the app cache directory, and hands it to an external PDF viewer. onCreate builds the URL from
 * APIClient.BUCKET_BASEL_URL plus the paper path and starts DownloadTask. The task shows the
 * progress bar in onPreExecute, then streams the bytes on a background thread while publishing
 * percentages. In onPostExecute it either reports failure or passes the file to
 * initializePdfViewer, which opens it through a FileProvider content URI.
 */
package com.valvirix.sactin.TempExam

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.google.android.material.snackbar.Snackbar

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.net.URLConnection

class ExamActivity : AppCompatActivity() {

    lateinit var progressBarLoading: ProgressBar
    lateinit var root_layout: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam)


        progressBarLoading = findViewById(R.id.progressBarLoading)
        root_layout = findViewById(R.id.root_layout)
        // The intent must carry a serializable TempExamModel under "exam"; the cast throws if the
        // extra is absent or of another type.
        DownloadTask().execute(APIClient.BUCKET_BASEL_URL + (intent.getSerializableExtra("exam") as TempExamModel).exam_question_paper)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true

        } else {
            return super.onOptionsItemSelected(item)

        }


    }

    /**
     * Inner class so it can reach cacheDir, the progress bar and the root layout of the activity;
     * the result is the cached File, or null when the download fails.
     */
    @SuppressLint("StaticFieldLeak")
    inner class DownloadTask : AsyncTask<String, String, File>() {

        val BUFFER_SIZE = 1024 * 8
        override fun doInBackground(vararg params: String): File? {
            Log.d("urllll", params[0])

            try {
                val url = URL(params[0])
                val urlConnection: URLConnection = url.openConnection()
                urlConnection.setConnectTimeout(30000)
                urlConnection.setReadTimeout(30000)
                urlConnection.connect()
                // The content length comes from this first connection, while the bytes are read
                // through a second stream opened from the same URL below.
                val lenghtOfFile = urlConnection.getContentLength()

                val inputStream: BufferedInputStream // for Downloading
                inputStream = try {
                    BufferedInputStream(url.openStream(), BUFFER_SIZE)
                } catch (e: kotlin.Exception) {
                    return null
                }
                val fileName = URLUtil.guessFileName(params[0], null, null) // file name and extension guessed from the URL
                val file = File(cacheDir, fileName)

                // A non-empty file of the same guessed name already in the cache is returned as
                // is, with no download.
                if (!file.exists() || file.length() <= 0) {
                    val outputStream = FileOutputStream(file)

                    //total bytes download
                    var total: Long = 0
                    var count: Int
                    val data = ByteArray(BUFFER_SIZE)
                    do {
                        count = inputStream.read(data)
                        total += count.toLong()
                        // Percent is bytes so far times 100 over the reported length: 4096 of
                        // 16384 bytes gives 25.
                        publishProgress(""+(total * 100 / lenghtOfFile).toInt())
                        if (count != -1) {
                            outputStream.write(data, 0, count) // writng data on outputStream
                        }
                    } while (count != -1)
                    outputStream.flush()
                }
                return file
            } catch (e: IOException) {
                return null
            }
        }

        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            val percent = values[0]
            // The value is the decimal string built in doInBackground, parsed back to an Int and
            // set against the max of 100 from onPreExecute.
            val progressValue = percent!!.toInt()
            progressBarLoading.progress = progressValue

        }

        override fun onPostExecute(result: File?) {
            super.onPostExecute(result)
            // Null comes from a failed stream open or an IOException in doInBackground.
            if (result == null) {
                Snackbar.make(root_layout, "Failed To Download", Snackbar.LENGTH_LONG).show()
                root_layout.visibility = View.GONE
            } else {
                initializePdfViewer(Uri.fromFile(result))
            }
            progressBarLoading.visibility = View.GONE


        }

        override fun onPreExecute() {
            super.onPreExecute()
            progressBarLoading.visibility = View.VISIBLE
            progressBarLoading.max = 100
            progressBarLoading.progress = 0

        }
    }

    fun initializePdfViewer(fileUri: Uri) {
        // The file Uri is turned back into a File and rewrapped as a content URI under the app's
        // provider authority, so the viewer in another app reads it through that URI and the read
        // permission flag added below.
        val uri = FileProvider.getUriForFile(this, SMSUtils.FILE_PROVIDER_AUTHORITY, File(fileUri.path!!))
        startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

}
