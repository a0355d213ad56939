/*
 * Runs as a continuation after a Storage upload. A failed upload's exception is rethrown so the
 * chained task fails; otherwise the task for the reference's download URL is returned.
 */
package com.valvirix.sactin.eLearn.student

import android.net.Uri
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

internal class OnlineClassDetailsFragmentUploadFileUrlTaskClosure
    (private val ref: StorageReference) : Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri> {
        // A failed task with no exception still falls through to downloadUrl.
        if (!task.isSuccessful) {
            task.exception?.let {
                throw it
            }
        }
        return ref.downloadUrl
    }
}
