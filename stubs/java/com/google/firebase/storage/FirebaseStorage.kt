// Replacement for Firebase Storage (com.google.firebase:firebase-storage is not served here): the files put at a
// path are kept on this machine's disk, under the folder that the setting sactin.storage_dir names (by default one
// in the temporary folder), and the download URL handed back is that file's.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.Executor

class FirebaseStorage private constructor() {
    val reference = StorageReference("")

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseStorage()
    }
}

class StorageReference internal constructor(private val path: String) {
    private val file get() = File(System.getProperty("sactin.storage_dir") ?: File(System.getProperty("java.io.tmpdir"), "firebase-storage").path, path)

    fun child(name: String) = StorageReference("$path/$name".trimStart('/'))

    /** Copies the file behind [uri] here a piece at a time, on a thread of its own, as Firebase uploads a file. */
    fun putFile(uri: Uri): Task<UploadTask.TaskSnapshot> = Tasks.call(Executor { Thread(it).start() }) {
        file.parentFile!!.mkdirs()
        val resolver = FirebaseApp.getInstance().applicationContext.contentResolver
        UploadTask.TaskSnapshot(resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } })
    }

    val downloadUrl: Task<Uri>
        get() = if (file.exists()) Tasks.forResult(Uri.fromFile(file)) else Tasks.forException(FileNotFoundException("Object does not exist at location: $path"))
}

abstract class UploadTask private constructor() {
    class TaskSnapshot internal constructor(val bytesTransferred: Long)
}
