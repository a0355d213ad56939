/*
 * Hosts a web-based rich-text editor, loaded from app assets into a WebView, for editing a notice
 * description that is held as JSON with an "ops" list. onCreate picks the starting JSON and loads
 * the page, and MyWebViewClient pushes that JSON into the page through setData once loading ends.
 * The Done button asks the page for getData(), and the page answers through
 * EditorAppInterface.datais, which returns the content and closes the screen. MyWebChromeClient
 * sends the page's file-picker requests to system pickers, and onActivityResult refuses files over
 * 500000 bytes before answering the waiting WebView callback.
 */
package com.valvirix.sactin.Notification

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R
import kotlinx.android.synthetic.main.activity_text_editor.*

import java.io.File
import java.io.InputStream

class QuillEditorActivty : AppCompatActivity() {
    /**
     * Pending callback for the single-Uri openFileChooser variants; it is answered in
     * onActivityResult below Lollipop.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending callback from onShowFileChooser; it is kept until onActivityResult or until the next
     * chooser request replaces it.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    val REQUEST_SELECT_FILE = 100
    private val FILECHOOSER_RESULTCODE = 1
    /**
     * Empty document, a single op inserting a newline; onCreate replaces it before the page is
     * loaded.
     */
    var notice_description = "{\"ops\":[{\"insert\":\"\\n\"}]}"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_editor)
        textViewTitle.text = "Notice Description"
        // The intent extra takes priority; without it the shared static on CreateNoticeActivity is
        // used, and datais writes back to that static only in this same case.
        notice_description = intent.getStringExtra("description") ?: CreateNoticeActivity.notice_description

        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.javaScriptEnabled = true

        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.domStorageEnabled = true

        webView.requestFocus(View.FOCUS_DOWN)

        val androidInterface = EditorAppInterface(this)
        // The name must match the object the page script calls; only methods marked
        // @JavascriptInterface, here datais, are reachable from the page.
        webView.addJavascriptInterface(androidInterface, "AndroidInterface")

        webView.webViewClient = MyWebViewClient()
        webView.webChromeClient = MyWebChromeClient()


        // Loading is asynchronous, so setData cannot run here; MyWebViewClient injects it once the
        // page finishes.
        webView.loadUrl("file:///android_asset/quill_editor.html")



        // The page answers getData() through AndroidInterface.datais
        fabDone.setOnClickListener {
            // Nothing is returned here; the page's answer arrives later as a call to
            // EditorAppInterface.datais.
            webView.loadUrl("javascript:getData()")
        }

        imageViewClose.setOnClickListener {
            onBackPressed()

        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the closing transition is replaced with no animation.
        overridePendingTransition(0, 0);
    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            if (url == "file:///android_asset/quill_editor.html") {
                view.requestFocus(View.FOCUS_DOWN)
                // The JSON is spliced into the script unquoted, so it must be a valid JavaScript
                // expression; the default gives setData({"ops":[{"insert":"\n"}]}).
                view.loadUrl("javascript:setData($notice_description)")
            } else {
                view.requestFocus(View.FOCUS_DOWN)
            }
        }
    }

    private inner class MyWebChromeClient : WebChromeClient() {
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            // Page alerts are logged instead of shown; confirm() releases the page's blocked alert
            // call, and returning true tells the WebView the alert was handled.
            Log.d("LogTag", message)
            result.confirm()
            return true
        }


        /**
         * All three openFileChooser variants store the callback and open a chooser for any file
         * type under FILECHOOSER_RESULTCODE; acceptType and capture are ignored.
         */
        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            this@QuillEditorActivty.startActivityForResult(
                Intent.createChooser(
                    i,
                    "File Chooser"
                ), FILECHOOSER_RESULTCODE
            )
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            this@QuillEditorActivty.startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                FILECHOOSER_RESULTCODE
            )
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            this@QuillEditorActivty.startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                FILECHOOSER_RESULTCODE
            )
        }


        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Any earlier callback that is still pending is answered with null first, so it never
            // waits forever before it is replaced.
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }

            uploadMessage = filePathCallback

            var intent: Intent? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // createIntent builds the picker intent from the page's own file-input settings.
                intent = fileChooserParams!!.createIntent()
            }
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE)
            } catch (e: ActivityNotFoundException) {
                // Returning false tells the WebView that filePathCallback will not be called, so
                // the stored reference is dropped.
                uploadMessage = null
                Toast.makeText(applicationContext, "Cannot Open File Chooser", Toast.LENGTH_LONG)
                    .show()
                return false
            }

            return true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Both request codes share this handling; the SDK check, not the request code, decides
        // which callback gets the answer.
        if (requestCode == REQUEST_SELECT_FILE || requestCode == FILECHOOSER_RESULTCODE) {

            // On an oversize file the selection is turned into a cancellation, so the page
            // receives no file.
            if (checkimagesizemore(intent, resultCode)) {
                Toast.makeText(this, "Image Size must be less than 500 Kb", Toast.LENGTH_SHORT)
                    .show()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uploadMessage!!.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(Activity.RESULT_CANCELED, null))
                } else {
                    mUploadMessage?.onReceiveValue(null)
                }
                uploadMessage = null
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // parseResult turns the result code and intent into a Uri array, or null when
                    // the picker was cancelled.
                    uploadMessage?.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(
                            resultCode,
                            intent
                        )
                    )
                } else {
                    // The older path hands over only the single data Uri, and only on RESULT_OK.
                    val result =
                        if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data
                    mUploadMessage?.onReceiveValue(result)
                }
                uploadMessage = null
            }

        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Returns true only for a RESULT_OK pick whose size is over 500000 bytes. Content URIs are
     * measured with available() on an opened stream, file URIs with File.length(), and other
     * schemes count as 0. For example, 600000 bytes gives true and the toast, while exactly 500000
     * gives false.
     */
    fun checkimagesizemore(data: Intent?, resultcode: Int): Boolean {

        if (resultcode == Activity.RESULT_OK) {
            val uri =
                data?.data as Uri

            println("Scheme type ${uri.scheme}")

            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                var filesize = 0L

                val stream: InputStream?

                try {
                    stream = applicationContext.contentResolver.openInputStream(uri)

                    // available() is the number of bytes readable without blocking, used here as
                    // the size estimate.
                    filesize = stream!!.available().toLong()

                } catch (e: Exception) {
                    // On failure filesize stays 0, so a file that cannot be measured is accepted.
                    e.printStackTrace()
                }
                Log.d("data", "$filesize")
                if (filesize > 500000) {
                    return true
                } else {
                    return false
                }
            } else if (uri.scheme == ContentResolver.SCHEME_FILE) {
                var file: File?

                val path = uri.path

                var filesize = 0L

                try {
                    file = File(path)
                    filesize = file.length()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.d("data", "$filesize")
                if (filesize > 500000) {
                    return true
                } else {
                    return false
                }

            } else {
                Log.d("data", "0")
                return false
            }

        } else {
            return false
        }
    }

    /**
     * mContext is cast back to QuillEditorActivty in datais, so it must be given that activity.
     */
    class EditorAppInterface internal constructor(internal var mContext: Context) {

        /** Receives the editor content from the web page and closes the editor */
        @JavascriptInterface
        fun datais(content: String) {
            Log.d("html", content)
            // The content goes back under the same "description" key that onCreate reads.
            val intent = Intent().putExtra("description", content)
            // The static is updated only when the editor was opened without the extra, which
            // matches where onCreate took its starting value from.
            if (!(mContext as QuillEditorActivty).intent.hasExtra("description")) CreateNoticeActivity.notice_description = content
            (mContext as QuillEditorActivty).setResult(Activity.RESULT_OK, intent)
            (mContext as QuillEditorActivty).finish()
        }
    }
}
