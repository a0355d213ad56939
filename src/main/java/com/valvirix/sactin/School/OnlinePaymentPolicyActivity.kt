/*
 * Shows the payment policy as HTML in a WebView, fetched once on creation by requesting the
 * "payment_policy" key from the policy endpoint. getPolicy enqueues an asynchronous Retrofit call.
 * The response callback writes text_policy_description into the WebView only when the HTTP call
 * succeeds, the body's success flag is true and data is present. A failed request leaves the
 * WebView blank with no message. The toolbar is set as the action bar so that its home item can
 * act as back.
 */
package com.valvirix.sactin.School

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlinePaymentPolicyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_payment_policy)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        getPolicy()
    }

    fun getPolicy() {
        val apiClient = APIClient.getInstance()!!
        val retrofit = apiClient.getClient(this)
        val apiInterface =
            retrofit.create(APIInterface::class.java)
        apiInterface.getPrivacyPolicy("payment_policy")
            .enqueue(object :
                Callback<APIInterface.Model.GetPrivacyPolicyResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetPrivacyPolicyResult>,
                    response: Response<APIInterface.Model.GetPrivacyPolicyResult>
                ) {
                    // Both the HTTP status and the server's own success flag must pass before any
                    // content is shown.
                    if (response.isSuccessful && response.body()!!.success) {
                        val data: PrivacyPolicyModel? =
                            response.body()!!.data

                        if (data != null) {
                            // The HTML is loaded from a string with no base URL, decoded as UTF-8;
                            // the safe call skips loading if the layout has no webView.
                            findViewById<WebView>(R.id.webView)
                                ?.loadDataWithBaseURL(null, data.text_policy_description, "text/html", "UTF-8", null)
                        }


                    }
                }

                // Failures are ignored, so the screen simply stays empty.
                override fun onFailure(
                    call: Call<APIInterface.Model.GetPrivacyPolicyResult>,
                    t: Throwable
                ) {
                }
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the action bar's up arrow, handled here the same way as the system
        // back button.
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
