// Replacement for Firebase Storage (com.google.firebase:firebase-storage is not served here): the bytes put at a
// path are kept on this machine's disk, under the folder that the setting sactin.storage_dir names (by default one
// in the temporary folder), and the download URL handed back is that file's.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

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

    fun putBytes(bytes: ByteArray): Task<UploadTask.TaskSnapshot> {
        file.parentFile!!.mkdirs()
        file.writeBytes(bytes)
        return Tasks.forResult(UploadTask.TaskSnapshot(bytes.size.toLong()))
    }

    val downloadUrl: Task<Uri>
        get() = if (file.exists()) Tasks.forResult(Uri.fromFile(file)) else Tasks.forException(FileNotFoundException("Object does not exist at location: $path"))
}

abstract class UploadTask private constructor() {
    class TaskSnapshot internal constructor(val bytesTransferred: Long)
}
