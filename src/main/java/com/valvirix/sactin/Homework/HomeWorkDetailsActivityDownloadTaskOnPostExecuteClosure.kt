/*
 * Click handler bound to a finished download task. On click it turns the downloaded file path into
 * a content URI through the app's FileProvider authority and hands that URI to the owning activity
 * to open.
 */
package com.valvirix.sactin.Homework

import android.net.Uri
import android.view.View

import androidx.core.content.FileProvider

import java.io.File

internal class HomeWorkDetailsActivityDownloadTaskOnPostExecuteClosure internal constructor(private val task: HomeWorkDetailsActivity.DownloadTask, private val result: String) : View.OnClickListener {

    override fun onClick(view: View) {
        // The activity that owns the download task
        val activity = task.activity
        val uri: Uri = FileProvider.getUriForFile(activity,
                "com.valvirix.sactin.stthomaskuruppampady.provider", File(result))
        activity.openAttachement(activity, uri)
    }
}
