/*
 * Shows one notice: it fills the title and date from the notice held in the companion object, then
 * fetches the full record by that notice's id. When the reply succeeds, it overwrites both fields
 * and passes the description into a bundled HTML page in the WebView. The companion field must be
 * set before the activity starts, because onCreate reads it at once. Links tapped inside the page
 * go through the inner WebViewClient.
 */
package com.valvirix.sactin.Notification

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationDetailsActivity : AppCompatActivity() {

    /**
     * Set only from a successful details response, so it stays uninitialised if the request fails;
     * setValues is its only reader.
     */
    lateinit var notificationData:NotificationModel
    lateinit var message: String
    companion object {
        /**
         * Shared by every instance; the list screen assigns it just before starting this activity,
         * and its id is what the details request sends.
         */
        lateinit var seletedNotice: NotificationModel
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_details)

        // The request is only queued here; Retrofit delivers the reply later on the main thread,
        // so setValues runs after onCreate has finished setting up the views.
        getNotifictaionsDetails()

        // These are provisional values from the list item, replaced by setValues once the full
        // record arrives.
        findViewById<TextView>(R.id.textViewTitle).text = seletedNotice.title
        findViewById<TextView>(R.id.textViewDate).text= SMSUtils.changeDateFormat("dd/MM/yyyy", "dd MMM, yyyy", seletedNotice.notice_date)

        findViewById<WebView>(R.id.webViewNotification).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webViewNotification).settings.builtInZoomControls = true
        findViewById<WebView>(R.id.webViewNotification).settings.cacheMode = WebSettings.LOAD_DEFAULT
        findViewById<WebView>(R.id.webViewNotification).settings.allowFileAccess = true
        findViewById<WebView>(R.id.webViewNotification).settings.allowContentAccess = true
        findViewById<WebView>(R.id.webViewNotification).webViewClient = MyWebViewClient()
        // setValues later calls this page's setData function, and the progress bar stays visible
        // until this page finishes loading.
        findViewById<WebView>(R.id.webViewNotification).loadUrl("file:///android_asset/quill_view.html")

        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            finish()
        }
    }

    private inner class MyWebViewClient: WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Asset pages stay in the WebView; other links are handed to an external app
            if (url!!.contains("android_asset")) {
                return false
            }
            try {
                val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(i)
            } catch (e: Exception) {
                // If no app can open the link, the default handling runs, but true is still
                // returned, so the WebView does not load the link itself.
                super.shouldOverrideUrlLoading(view, url)
            }
            return true
        }
    }

    fun getNotifictaionsDetails(){
        val apiClient = APIClient.getInstance()!!
        val retrofit = apiClient.getClient(this)
        val apii = retrofit.create(APIInterface::class.java)
        val call = apii.getNotifictaionsDetails(seletedNotice.id)
        call.enqueue(object : Callback<APIInterface.Model.GetNotificationDetailsResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetNotificationDetailsResult>,
                response: Response<APIInterface.Model.GetNotificationDetailsResult>
            ) {
                if (response.isSuccessful) {
                    notificationData = response.body()!!.data
                    setValues()
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetNotificationDetailsResult>, t: Throwable) {
                // On failure the screen keeps the title and date taken from the list item, and the
                // page gets no description.
                call.cancel()
            }
        })
    }

    private fun setValues() {
        findViewById<TextView>(R.id.textViewTitle).text = notificationData.title
        findViewById<TextView>(R.id.textViewDate).text= SMSUtils.changeDateFormat("dd/MM/yyyy", "dd MMM, yyyy", notificationData.notice_date)
        // The description is handed, as a string that the page parses, to the page's setData() script for rendering
        val quotedDescription = JSONObject.quote(notificationData.description)
        // evaluateJavascript exists from API 19; older versions run the same script through a
        // javascript: URL, and no result callback is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findViewById<WebView>(R.id.webViewNotification).evaluateJavascript("setData(JSON.parse(" + quotedDescription + "))", null)
        } else {
            findViewById<WebView>(R.id.webViewNotification).loadUrl("javascript:setData(JSON.parse(" + quotedDescription + "))")
        }
    }



}
