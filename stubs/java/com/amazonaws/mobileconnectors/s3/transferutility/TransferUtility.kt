// Stand-in for the AWS SDK's S3 TransferUtility, which needs Amazon Cognito sign-in and S3 (neither can be had here):
// an upload posts the file to the school's bucket as the backend stand-in keeps it (APIClient.BUCKET_BASEL_URL, the
// address the app reads the bucket's files from; S3's POST form: the key and the file), and reports its transfer to
// the observer's listener on the main thread, as the SDK does: IN_PROGRESS, its progress, then COMPLETED, or the
// error and FAILED.
package com.amazonaws.mobileconnectors.s3.transferutility

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.valvirix.sactin.Api.APIClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

class TransferUtility private constructor() {

    class Builder {
        fun context(context: Context?) = this
        fun s3Client(s3: AmazonS3) = this
        fun awsConfiguration(configuration: AWSConfiguration) = this
        fun build() = TransferUtility()
    }

    fun upload(bucket: String, key: String, file: File, acl: CannedAccessControlList): TransferObserver {
        val observer = TransferObserver(ids.incrementAndGet())
        observer.report { it.onStateChanged(observer.id, TransferState.IN_PROGRESS) }
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("key", key)
            .addFormDataPart("file", file.name, RequestBody.create(null, file)).build()
        OkHttpClient().newCall(Request.Builder().url(APIClient.BUCKET_BASEL_URL).post(form).build()).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                response.close()
                if (!response.isSuccessful) return onFailure(call, IOException("${response.code()} ${response.message()}"))
                observer.report { it.onProgressChanged(observer.id, file.length(), file.length()) }
                observer.report { it.onStateChanged(observer.id, TransferState.COMPLETED) }
            }

            override fun onFailure(call: Call, e: IOException) {
                observer.report { it.onError(observer.id, e) }
                observer.report { it.onStateChanged(observer.id, TransferState.FAILED) }
            }
        })
        return observer
    }

    companion object {
        private val ids = AtomicInteger()

        fun builder() = Builder()
    }
}

/** One transfer: its listener hears of it on the main thread. */
class TransferObserver(val id: Int) {
    private var listener: TransferListener? = null

    fun setTransferListener(listener: TransferListener?) {
        this.listener = listener
    }

    internal fun report(event: (TransferListener) -> Unit) {
        Handler(Looper.getMainLooper()).post { listener?.let(event) }
    }
}

interface TransferListener {
    fun onStateChanged(id: Int, state: TransferState?)
    fun onProgressChanged(id: Int, current: Long, total: Long)
    fun onError(id: Int, e: Exception?)
}

enum class TransferState { IN_PROGRESS, PAUSED, COMPLETED, FAILED }
