/*
 * Shows one notice by reading a NotificationModel from the fragment arguments, fetching its full
 * details by id, and filling the title, date and a bundled WebView page with the result.
 * onViewCreated stores the argument model, starts the request, then sets up the WebView and loads
 * the asset page. When the request succeeds, the callback replaces the stored model and setValues
 * writes the text fields and passes the description into the page's JavaScript. MyWebViewClient
 * keeps asset pages inside the WebView, sends other links to an outside viewer, and hides the
 * progress bar once a page finishes loading.
 */
package com.valvirix.sactin.Notice

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Notification.NotificationModel
import com.valvirix.sactin.R
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Shows the title, date and description of a single notice.
 */
class NoticeDescriptionFragment : Fragment() {

    /**
     * Holds the argument model at first, then the server's copy after a successful response;
     * getNotifictaionsDetails reads its id, so it must be assigned before that call.
     */
    lateinit var notificationData : NotificationModel
    lateinit var message: String
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.notice_description_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.findViewById<Toolbar>(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)!!.setNavigationOnClickListener { activity?.onBackPressed() }
        // Hides the activity toolbar, so the imageViewBack listener below is the on-screen way
        // back.
        activity?.findViewById<Toolbar>(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)?.visibility = View.GONE
        val objDescription = requireArguments().getSerializable("Notification_Model") as NotificationModel
        // Must run before getNotifictaionsDetails, which reads notificationData.id rather than its
        // item parameter.
        notificationData = objDescription
        getNotifictaionsDetails(objDescription)

        // JavaScript is needed because setValues calls the page's setData function through
        // evaluateJavascript.
        requireView().findViewById<WebView>(R.id.webViewNotification).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webViewNotification).settings.builtInZoomControls = true
        requireView().findViewById<WebView>(R.id.webViewNotification).settings.cacheMode = WebSettings.LOAD_DEFAULT
        requireView().findViewById<WebView>(R.id.webViewNotification).settings.allowFileAccess = true
        requireView().findViewById<WebView>(R.id.webViewNotification).settings.allowContentAccess = true
        requireView().findViewById<WebView>(R.id.webViewNotification).webViewClient = MyWebViewClient()
        // Loads the bundled page that defines setData; onPageFinished hides the progress bar when
        // it is done.
        requireView().findViewById<WebView>(R.id.webViewNotification).loadUrl("file:///android_asset/quill_view.html")

        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            activity?.onBackPressed()
        }


    }

    /**
     * Keeps bundled asset pages in the WebView and opens every other link externally.
     */
    private inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Returning false lets the WebView load asset URLs itself; any null URL throws here.
            if (url!!.contains("android_asset")) {
                return false
            }
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } catch (e: Exception) {
                // Runs when no activity can handle the intent; the method still returns true, so
                // the WebView does not load the link.
                super.shouldOverrideUrlLoading(view, url)
            }
            // True tells the WebView the URL was handled elsewhere.
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Uses a safe call because the page can finish after the fragment's view is gone.
            this@NoticeDescriptionFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        }
    }

    fun getNotifictaionsDetails(item: NotificationModel) {
        val client: Retrofit? = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apii: APIInterface = client!!.create(APIInterface::class.java)
        apii.getNotifictaionsDetails(notificationData.id).enqueue(object :
                Callback<APIInterface.Model.GetNotificationDetailsResult> {
            override fun onFailure(
                    call: Call<APIInterface.Model.GetNotificationDetailsResult>,
                    t: Throwable
            ) {
                // A failed request leaves the argument values unshown, since setValues runs only
                // on success.
                call.cancel()
            }

            override fun onResponse(
                    call: Call<APIInterface.Model.GetNotificationDetailsResult>,
                    response: Response<APIInterface.Model.GetNotificationDetailsResult>
            ) {
                // Stops here if the view was destroyed before the response arrived, because
                // setValues calls requireView, which would throw.
                if (view == null) return
                if (response.isSuccessful) {
                    // Replaces the argument model with the detailed server data before the fields
                    // are filled from it.
                    notificationData = response.body()!!.data
                    setValues()
                }

            }
        })
    }

    private fun setValues() {

        val textViewTitle = requireView().findViewById<TextView>(R.id.textViewTitle)
        textViewTitle.text = notificationData.title
        val textViewDate = requireView().findViewById<TextView>(R.id.textViewDate)
        // SMSUtils.changeDateFormat gets the pattern dd/MM/yyyy, the pattern dd MMM, yyyy, and the
        // notice_date value.
        textViewDate.text = SMSUtils.changeDateFormat("dd/MM/yyyy", "dd MMM, yyyy", notificationData.notice_date)
       // JSON.parse receives the description text itself, so the description must be valid JSON
       // for setData to get a value.
       val description = notificationData.description
        // Hands the description, as a string that the page parses, to its setData function for rendering
        requireView().findViewById<WebView>(R.id.webViewNotification).evaluateJavascript("setData(JSON.parse("+JSONObject.quote(description)+"))", null)


    }

    /**
     * Only calls super and saves no extra state, so a recreated fragment reads its model from the
     * arguments again.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
}
