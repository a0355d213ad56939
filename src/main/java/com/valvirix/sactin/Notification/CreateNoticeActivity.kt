/*
 * Builds and sends a notice with a title, a video link, a date, a rich-text description shown in a
 * WebView, and a broadcast target chosen either by class and division or by roles. The description
 * is kept in the companion field notice_description. A single tap on the WebView opens
 * QuillEditorActivty, and when that returns RESULT_OK the WebView is redrawn from the field. The
 * page must finish loading before setData can be called, so the first draw waits for
 * onPageFinished. Classes load at start (and again on retry), divisions load per class, and
 * createNotice maps spinner positions back to those lists.
 */
package com.valvirix.sactin.Notification

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.ClassModel
import com.valvirix.sactin.Student.DivisionModel

import es.dmoral.toasty.Toasty

import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

import kotlinx.android.synthetic.main.activity_create_notice.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateNoticeActivity : AppCompatActivity() {
    var saveMenu: MenuItem? = null
    /**
     * Both lists are lateinit, so createNotice reads one only when its spinner position is above
     * 0. Position 0 is a header, so position p maps to index p - 1; for example, position 3 reads
     * classes[2].
     */
    lateinit var classes: List<ClassModel>
    lateinit var divisions: List<DivisionModel>

    /**
     * The same code is passed to startActivityForResult in onSingleTapUp and checked in
     * onActivityResult.
     */
    val REQ_CODE = 100

    companion object {
        /**
         * The default is an ops list holding only one newline insert, which setDescription treats
         * as empty. Because the field sits in the companion, it outlives any single instance and
         * is shared by all of them.
         */
        var notice_description = "{\"ops\":[{\"insert\":\"\\n\"}]}"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_notice)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))

        // onDestroy resets the companion field, and that also happens when the activity is
        // recreated, so the text is restored from the saved Bundle here.
        if (savedInstanceState != null) {
            notice_description = savedInstanceState.getString("notice_description", "{\"ops\":[{\"insert\":\"\\n\"}]}")
        }

        webView.setBackgroundColor(Color.TRANSPARENT)

        // JavaScript must be on, because setDescription pushes content through javascript: URLs.
        webView.settings.javaScriptEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = MyWebViewClient()
        webView.webChromeClient = WebChromeClient()
        // The page loads asynchronously, so the description is injected later, from
        // MyWebViewClient.onPageFinished.
        webView.loadUrl("file:///android_asset/quill_view.html")

        setDate()
        setupBroadCast()
        getClasses_2()

        buttonRetry.setOnClickListener {
            getClasses_2()
        }

        val gestureDetector = GestureDetector(this, GestureListener())
        webView.setOnTouchListener(CreateNoticeActivityOnCreateClosure2(gestureDetector))
    }

    private fun setupBroadCast() {
        // Shows exactly one of the two option layouts; createNotice later reads the same checked
        // id to build the target. Ids other than these two leave the layouts unchanged.
        radioGroupBroadcastType.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioClassWise -> {
                    layoutClasswise.visibility = View.VISIBLE
                    layoutRolewise.visibility = View.GONE
                }
                R.id.radioRoleWise -> {
                    layoutClasswise.visibility = View.GONE
                    layoutRolewise.visibility = View.VISIBLE
                }
            }
        }
    }

    fun setDate() {
        val calendar = Calendar.getInstance()
        // The values are wrapped in AtomicReference holders so that the click listener object
        // receives the same holders this method reads. Calendar.MONTH counts from 0, so 1 is
        // added; the third month reads 2 and becomes 3.
        val year = AtomicReference<Int?>(calendar.get(Calendar.YEAR))
        val month = AtomicReference<Int?>(calendar.get(Calendar.MONTH) + 1)
        val day = AtomicReference<Int?>(calendar.get(Calendar.DAY_OF_MONTH))

        // Day and month are not zero-padded; day 7 of month 9 gives "7-9-" followed by the year,
        // which the "dd-MM-yyyy" pattern is still given to parse into the "dd MMM, yyyy" display
        // form.
        val current_date = day.get().toString() + "-" + month.get() + "-" + year.get();

        editTextNoticeDate.setText(SMSUtils.changeDateFormat("dd-MM-yyyy", "dd MMM, yyyy", current_date))
        editTextNoticeDate.setOnClickListener(CreateNoticeActivitySetDateClosure(this, year, day, month, calendar))
    }

    fun setDescription(description: String) {
        // The description is pasted directly into the JavaScript call as a literal. An empty
        // string or the default single-newline document shows a grey italic "Add description"
        // placeholder instead.
        if (description.length != 0 && description != "{\"ops\":[{\"insert\":\"\\n\"}]}") {
            webView?.loadUrl("javascript:setData(" + description + ")")
        } else {
            val placeHolder = "{\"ops\":[{\"attributes\":{\"color\":\"#bbbbbb\",\"italic\":true},\"insert\":\"Add description\"},{\"insert\":\"\\n\\n\"}]}"
            webView?.loadUrl("javascript:setData($placeHolder)")
        }
    }

    private inner class MyWebViewClient : WebViewClient() {
        /**
         * Runs after each page load, so a reload of the page redraws whatever the companion field
         * holds at that moment.
         */
        override fun onPageFinished(view: WebView, url: String) {
            setDescription(notice_description)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the restore in onCreate, so the description survives recreation despite the
        // reset in onDestroy.
        outState.putString("notice_description", notice_description)
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Opens the editor without a transition animation and returns the superclass result for
         * the tap.
         */
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            val intent = Intent(this@CreateNoticeActivity, QuillEditorActivty::class.java)
            Log.d("description", notice_description)
            startActivityForResult(intent, REQ_CODE)
            overridePendingTransition(0, 0)
            return super.onSingleTapUp(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results do nothing here. Otherwise only REQ_CODE with RESULT_OK redraws the
        // WebView from the shared field.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == REQ_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    setDescription(notice_description)
                }
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared description so the next instance starts with an empty document.
        notice_description = "{\"ops\":[{\"insert\":\"\\n\"}]}"
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_create_notice, menu)

        // Kept so the save action can be hidden while an upload is in flight and shown again when
        // it ends.
        saveMenu = menu?.findItem(R.id.action_save);
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.action_save -> {
                // Hiding save before sending blocks a second submit until a callback shows it
                // again.
                if (saveMenu != null)
                    saveMenu!!.isVisible = false

                createNotice()
                return true
            }
        }
        return false
    }

    private fun createNotice() {
        val title = editTextTitle.text.toString()
        val youtube_url = editTextVideoLink.text.toString()

        val broadcast_target: String
        var broadcast_item_id = ""

        // An empty id is sent when the header entry (position 0) is selected.
        val class_id = when {
            appCompatSpinnerClass.selectedItemPosition > 0 -> classes[appCompatSpinnerClass.selectedItemPosition - 1].class_id.toString()
            else -> ""
        }

        val division_id = when {
            appCompatSpinnerDivision.selectedItemPosition > 0 -> divisions[appCompatSpinnerDivision.selectedItemPosition - 1].division_id.toString()
            else -> ""
        }

        // With the class-wise radio checked, the target is "2" and the id is "class,division";
        // class 4 with no division gives "4,". With the role-wise radio checked, the target is "1"
        // and ids are appended with trailing commas; admin plus student gives "2,4,". With neither
        // checked, both values are empty.
        when (radioGroupBroadcastType.checkedRadioButtonId) {
            R.id.radioClassWise -> {
                broadcast_target = "2"
                broadcast_item_id = "${class_id},${division_id}"
            }

            R.id.radioRoleWise -> {
                broadcast_target = "1"
                if (checkBoxAdmin.isChecked) {
                    broadcast_item_id = "${broadcast_item_id}2,"
                }
                if (checkBoxTeacher.isChecked) {
                    broadcast_item_id = "${broadcast_item_id}3,"
                }
                if (checkBoxStudent.isChecked) {
                    broadcast_item_id = "${broadcast_item_id}4,"
                }
                if (checkBoxParent.isChecked) {
                    broadcast_item_id = "${broadcast_item_id}5,"
                }
            }
            else -> {
                broadcast_target = ""
                broadcast_item_id = ""
            }
        }

        // Turns the "dd MMM, yyyy" display text set by setDate back into the "dd/MM/yyyy" form
        // sent to the server.
        val noticeDate = SMSUtils.changeDateFormat("dd MMM, yyyy", "dd/MM/yyyy", editTextNoticeDate.text.toString().trim());

        progressBar.visibility = View.VISIBLE
        val apiClient = APIClient.getInstance()!!.getClient(this)
        // Sends whatever notice_description holds at this moment, which is the text last shown in
        // the WebView.
        apiClient.create(APIInterface::class.java).createNotice(title, notice_description, broadcast_target, noticeDate, broadcast_item_id, youtube_url)
                .enqueue(object : Callback<APIInterface.Model.CreteNoticeResult> {
                    override fun onResponse(call: Call<APIInterface.Model.CreteNoticeResult>, response: Response<APIInterface.Model.CreteNoticeResult>) {
                        progressBar.visibility = View.GONE
                        saveMenu?.isVisible = true
                        // Only an HTTP success whose body has success true closes the screen.
                        // Every other reply shows an error and leaves the form open, with save
                        // visible again.
                        if (response.isSuccessful) {
                            if (response.body()!!.success) {
                                Toasty.success(this@CreateNoticeActivity, "Notice Sent Successfully", Toast.LENGTH_SHORT, true).show()
                                finish()
                            } else {
                                Toasty.error(this@CreateNoticeActivity, "Notice Sent Failed", Toast.LENGTH_SHORT, true).show()
                            }
                        } else {
                            Toasty.error(this@CreateNoticeActivity, "Notice Sent Failed", Toast.LENGTH_SHORT, true).show()
                        }
                    }

                    // Transport failures restore the save action too, so the user can retry.
                    override fun onFailure(call: Call<APIInterface.Model.CreteNoticeResult>, t: Throwable) {
                        progressBar.visibility = View.GONE
                        saveMenu?.isVisible = true
                        Toasty.error(this@CreateNoticeActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                    }
                })
    }

    private fun getClasses_2() {
        // Hides the retry panel before each attempt; CreateNoticeActivityGetClassesClosure
        // receives the result.
        layout_retry.visibility = View.GONE
        progressBarClass?.visibility = View.VISIBLE
        val apiClient = APIClient.getClient(this)
        apiClient!!.create(APIInterface::class.java).getClasses().enqueue(CreateNoticeActivityGetClassesClosure(this))
    }

    fun getDivisions(classid: Int) {
        progressBarClass.visibility = View.VISIBLE
        val apiClient = APIClient.getClient(this)
        apiClient!!.create(APIInterface::class.java).getDivisions(classid).enqueue(object : Callback<APIInterface.Model.DivisionListResult> {
            override fun onResponse(call: Call<APIInterface.Model.DivisionListResult>, response: Response<APIInterface.Model.DivisionListResult>) {
                if (progressBarClass != null)
                    progressBarClass?.visibility = View.GONE

                if (response.isSuccessful) {
                    // Each reply replaces the divisions list, so createNotice always indexes the
                    // latest list. The adapter array is one longer than the list, with "Division"
                    // at index 0; three divisions give four entries.
                    divisions = response.body()!!.data
                    val spinnerArray = Array(divisions.size + 1) { "" }
                    spinnerArray[0] = "Division"
                    for (i in 0 until divisions.size) {
                        spinnerArray[i + 1] = divisions[i].active_division.division_name
                    }
                    val spinnerArrayAdapter = ArrayAdapter(this@CreateNoticeActivity, android.R.layout.simple_spinner_item, spinnerArray)
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item)
                    appCompatSpinnerDivision.adapter = spinnerArrayAdapter
                    appCompatSpinnerDivision.onItemSelectedListener = CreateNoticeActivityGetDivisionsOnResponseClosure1x1()
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.DivisionListResult>, t: Throwable) {
                if (progressBarClass != null)
                    progressBarClass?.visibility = View.GONE
                // Cancels the failed call before showing the network error toast.
                call.cancel()
                Toasty.error(this@CreateNoticeActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }
}
