/*
 * A WebView that loads a bundled HTML editor page with JavaScript, file access and DOM storage
 * turned on, and links it to the app in two directions. The page calls the "AndroidInterface"
 * bridge to hand back its HTML, which is stored in CreateNoticeActivity.notice_description before
 * the hosting activity finishes with RESULT_OK. When the page asks for a file, the chrome client
 * keeps the page's callback and starts a chooser through the activity captured in
 * onAttachedToWindow. The host activity must pass its own onActivityResult to this view, which
 * rejects picks over 500000 bytes and sends either the chosen Uri or a cancellation back to the
 * stored callback.
 */
package com.valvirix.sactin.Common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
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

import com.valvirix.sactin.Notification.CreateNoticeActivity
import com.valvirix.sactin.Notification.QuillEditorActivty

import java.io.File

import org.json.JSONObject

class QuillEditor : WebView {

    /**
     * Set only in onAttachedToWindow; every chooser path dereferences it with !!, so a chooser can
     * open only after the view is attached.
     */
    private var activity:Activity? = null
    /**
     * Single-Uri callback from the legacy openFileChooser overloads; it is answered on the
     * pre-Lollipop branch of onActivityResult.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Multi-Uri callback from onShowFileChooser; it is nulled after each answer so that the next
     * chooser starts with no pending callback.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    /**
     * onActivityResult accepts this code and FILECHOOSER_RESULTCODE and treats them the same way.
     */
    val REQUEST_SELECT_FILE = 100
    private val FILECHOOSER_RESULTCODE = 1

    /**
     * All three constructors repeat the same setup, so a change to one must be made in all. The
     * bridge is registered before loadUrl because WebView exposes injected objects only to pages
     * loaded after the call.
     */
    constructor(context: Context) : super(context) {
        setBackgroundColor(Color.TRANSPARENT)
        this.settings.javaScriptEnabled = true
        this.settings.javaScriptCanOpenWindowsAutomatically = true
        this.settings.cacheMode = WebSettings.LOAD_DEFAULT
        this.settings.allowFileAccess = true
        this.settings.allowContentAccess = true
        this.settings.domStorageEnabled = true
        this.webViewClient = MyWebViewClient()
        this.webChromeClient = MyWebChromeClient()
        addJavascriptInterface(EditorAppInterface(context), "AndroidInterface")
        loadUrl("file:///android_asset/quill_editor_wrap_content.html")
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setBackgroundColor(Color.TRANSPARENT)
        this.settings.javaScriptEnabled = true
        this.settings.javaScriptCanOpenWindowsAutomatically = true
        this.settings.cacheMode = WebSettings.LOAD_DEFAULT
        this.settings.allowFileAccess = true
        this.settings.allowContentAccess = true
        this.settings.domStorageEnabled = true
        this.webViewClient = MyWebViewClient()
        this.webChromeClient = MyWebChromeClient()
        addJavascriptInterface(EditorAppInterface(context), "AndroidInterface")
        loadUrl("file:///android_asset/quill_editor_wrap_content.html")
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setBackgroundColor(Color.TRANSPARENT)
        this.settings.javaScriptEnabled = true
        this.settings.javaScriptCanOpenWindowsAutomatically = true
        this.settings.cacheMode = WebSettings.LOAD_DEFAULT
        this.settings.allowFileAccess = true
        this.settings.allowContentAccess = true
        this.settings.domStorageEnabled = true
        this.webViewClient = MyWebViewClient()
        this.webChromeClient = MyWebChromeClient()
        addJavascriptInterface(EditorAppInterface(context), "AndroidInterface")
        loadUrl("file:///android_asset/quill_editor_wrap_content.html")
    }

    /**
     * Once the page has loaded, the view asks for focus so that the editor can take input without
     * a tap first.
     */
    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            requestFocus(View.FOCUS_DOWN)
        }
    }

    /**
     * Its methods are callable from page JavaScript as AndroidInterface. mContext must be a
     * QuillEditorActivty, or the casts in datais throw ClassCastException.
     */
    class EditorAppInterface internal constructor(internal var mContext: Context) {
        @JavascriptInterface
        fun datais(content:String){
            Log.d("html",content)
            val intent = Intent()
            // The HTML goes back through a static field rather than as an intent extra, so the
            // intent passed to setResult carries no data.
            CreateNoticeActivity.notice_description = content
            (mContext as QuillEditorActivty).setResult(Activity.RESULT_OK, intent)
            (mContext as QuillEditorActivty).finish()
        }
        /**
         * This method and onTextChange have empty bodies, so selection and text-change events from
         * the page have no effect.
         */
        @JavascriptInterface
        fun onSelectionChange(
            index: Int,
            length: Int,
            oldIndex: Int,
            oldLength: Int,
            source: String
        ) { }

        @JavascriptInterface
        fun onTextChange(delta: JSONObject, oldDelta: JSONObject, source: String) {
        }
    }

    private inner class MyWebChromeClient : WebChromeClient() {
        /**
         * Returning true after confirm() means WebView shows no dialog: alerts only reach the log
         * and the script carries on.
         */
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            Log.d("LogTag", message)
            result.confirm()
            return true
        }

        // Hidden WebChromeClient callbacks for the legacy file chooser
        fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
            // All three overloads ignore acceptType and capture and open a GET_CONTENT picker for
            // any MIME type under FILECHOOSER_RESULTCODE.
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            activity!!.startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                FILECHOOSER_RESULTCODE
            )
        }

        fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            activity!!.startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE
            )
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "*/*"
            activity!!.startActivityForResult(
                Intent.createChooser(i, "File Browser"),
                FILECHOOSER_RESULTCODE
            )
        }

        @SuppressLint("NewApi")
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // A chooser still waiting for a result is answered with null before being replaced, so
            // the page is not left holding an unanswered request.
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }
            uploadMessage = filePathCallback
            var intent: Intent? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent = fileChooserParams!!.createIntent()
            }
            try {
                activity!!.startActivityForResult(intent, REQUEST_SELECT_FILE)
            } catch (e: ActivityNotFoundException) {
                uploadMessage = null
                Toast.makeText(activity!!, "Cannot Open File Chooser", Toast.LENGTH_LONG).show()
                return false
            }
            return true
        }
    }

    /**
     * post runs the script on the view's UI thread, so format can be called from any thread. Below
     * API 19, where evaluateJavascript is unavailable, a javascript: URL calls the page's
     * setFormat() instead.
     */
    fun format() {
        post {
            if (Build.VERSION.SDK_INT >= 19) {
                evaluateJavascript("setFormat()", null)
            } else loadUrl("javascript:setFormat()")
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The cast requires the view's context to be an Activity itself; any other context throws
        // here.
        this.activity = context as Activity
    }

    /**
     * Example: for a 600000-byte pick the check returns true, a toast is shown and the page
     * receives parseResult(RESULT_CANCELED, null), so nothing is inserted. For a 300000-byte pick
     * with RESULT_OK, parseResult(resultCode, intent) passes the picked Uri through.
     */
    fun onActivityResult(context:Context,requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == REQUEST_SELECT_FILE || requestCode == FILECHOOSER_RESULTCODE) {
            if (checkimagesizemore(context, intent, resultCode)) {
                    Toast.makeText(
                        context,
                        "Image Size must be less than 500 Kb",
                        Toast.LENGTH_SHORT
                    ).show()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        uploadMessage!!.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(
                                Activity.RESULT_CANCELED,
                                null
                            )
                        )
                    } else {
                        mUploadMessage?.onReceiveValue(null)
                    }
                    uploadMessage = null
                }
                else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        uploadMessage?.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(
                                resultCode,
                                intent
                            )
                        )
                    } else {
                        // On the legacy path a Uri is sent only when the result is OK and an
                        // intent came back; otherwise the callback gets null.
                        val result =
                            if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data
                        mUploadMessage?.onReceiveValue(result)
                    }
                    uploadMessage = null
                }
         }
    }

     /**
      * Returns true only for RESULT_OK with a measured size above 500000. The size stays 0 when
      * the scheme is neither content nor file, or when reading fails, so such picks are accepted.
      */
     fun checkimagesizemore(context: Context, data: Intent?, resultcode: Int): Boolean {
        if (resultcode == Activity.RESULT_OK) {
            var path = 0.toLong()
            val uri = data?.data as Uri
            val sc: String? = uri.scheme
            println("Scheme type $sc")
            if (sc == ContentResolver.SCHEME_CONTENT) {
                try {
                    // For content Uris, the byte count is what available() reports on the newly
                    // opened stream.
                    path = context.contentResolver.openInputStream(uri)!!
                        .available().toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (sc == ContentResolver.SCHEME_FILE) {
                val filePath: String? = uri.path
                try {
                    path = File(filePath).length()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Log.d("data", path.toString())

            // Example: 500001 returns true, which rejects the pick; 500000 returns false, which
            // accepts it.
            return if (path > 500000) {
                true
            } else if (path <= 500000) {
                false
            } else {
                false
            }
        }
        return false
    }

}
