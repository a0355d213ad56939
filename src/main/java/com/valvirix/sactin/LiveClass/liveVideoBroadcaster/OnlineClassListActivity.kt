/*
 * Shows the online classes fetched from the API in a swipe-to-refresh screen and lets the user
 * delete a class, share it to another subject and division, or open a screen to create one.
 * getClasses empties mValues and enqueues a request whose response is handled by a separate
 * closure object that receives this activity. Deleting goes from showDeleteConfirmDialog to
 * deleteOnlineClass, which removes the row at the given position from mValues and notifies
 * mAdapter. Sharing goes from showShareDialog to getTeacherSubjects and setupSpinner, and then to
 * shareOnlineClass, which reloads the list and closes the stored dialog on success.
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineClassListActivity : AppCompatActivity() {

    private var childrenList = ArrayList<StudentModel>()
    private var listener: OnListClickListener? = null
    internal lateinit var mAdapter: OnlineClassesAdapter
    /**
     * Request code for the create screen; onActivityResult reloads the list only for results
     * carrying this code.
     */
    val REQ_CODE = 123


    /**
     * Row callbacks: one for a tap on a class, and one for its extra action, which also receives
     * the row position and the tapped image view.
     */
    interface OnListClickListener {
        fun onListClick(item: OnlineClassModel)
        fun onMoreClicked(item: OnlineClassModel, pos: Int,imageView:ImageView)

    }


    var selected_student_id = -1
    /**
     * Kept so shareOnlineClass can close the dialog after the server accepts the share; stays null
     * until the first share dialog is opened.
     */
    var ShareAlertDialog: androidx.appcompat.app.AlertDialog? = null
    /**
     * Backing list of classes; delete removes entries by index, so a position passed to
     * deleteOnlineClass must still match an index here.
     */
    var mValues = ArrayList<OnlineClassModel>()
    /**
     * Spinner of the most recently opened share dialog; setupSpinner fills it and the Done button
     * reads its selection.
     */
    var appCompatSpinnerSubject: androidx.appcompat.widget.AppCompatSpinner? = null
    /**
     * Replaced wholesale by the server's subject list; subject i appears at spinner position i + 1
     * because position 0 is a placeholder.
     */
    var subjectList = ArrayList<SubjectModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_classes)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))

        // Pull-to-refresh reruns the same load as the first open.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getClasses()
            }
        })
        getClasses()

        // The create screen is started for a result so that a new class can trigger a reload in
        // onActivityResult.
        findViewById<LinearLayout>(R.id.layout_new_class).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val i = Intent(this@OnlineClassListActivity, CreateOnlineClassActivity::class.java)
                startActivityForResult(i, REQ_CODE)
            }
        })
    }


    /**
     * Hides the no-data text and turns on the refresh indicator before the request; hiding the
     * indicator and filling the list are left to the response closure.
     */
    private fun getClasses() {
        mValues.clear()
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        val api = APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
        api.getOnlineClasses().enqueue(OnlineClassListActivityGetClassesClosure(this))
    }

    /**
     * pos must be the row's index in mValues at the moment the response arrives. With five rows
     * and pos 2, success leaves four rows and shifts the later ones up.
     */
    fun deleteOnlineClass(item: OnlineClassModel,pos:Int) {
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        val api = APIClient.getInstance()!!.getCacheClient(this)!!.create(APIInterface::class.java)
        api.deleteOnlineClass(item.id).enqueue(object :
            Callback<APIInterface.Model.DeleteOnlineClassResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.DeleteOnlineClassResult>,
                response: Response<APIInterface.Model.DeleteOnlineClassResult>
            ) {
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                // A non-successful response leaves mValues and the adapter untouched and only
                // shows an error.
                if (response.isSuccessful) {
                    Toasty.success(
                        this@OnlineClassListActivity,
                        response.body()!!.message, Toast.LENGTH_SHORT, true
                    ).show()

                    // The list entry is removed before the adapter is notified so the adapter sees
                    // the new size. mAdapter is lateinit, so it must be assigned before a delete
                    // succeeds.
                    mValues.removeAt(pos)
                    mAdapter.notifyItemRemoved(pos)

                } else {
                    Toasty.error(
                        this@OnlineClassListActivity,
                        "Failed To Delete !", Toast.LENGTH_SHORT, true
                    )
                        .show()
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.DeleteOnlineClassResult>,
                t: Throwable
            ) {
                call.cancel()
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                Toasty.error(this@OnlineClassListActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true)
                    .show()

            }
        })
    }

    /**
     * Sends the class's subject, division, link, code, topic, description and times.
     * online_class_link must be non-null or the !! throws before any request is made.
     */
    fun shareOnlineClass(item: OnlineClassModel) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val api =
            APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
        api.shareOnlineClass(item.int_teacher_subject_id,item.int_class_division_id,
            item.online_class_link!!,item.online_class_code, item.online_class_topic,
            item.online_class_description
            ,item.online_class_stime, item.online_class_etime).enqueue(object
            : Callback<APIInterface.Model.ShareOnlineClassResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.ShareOnlineClassResult>,
                response: Response<APIInterface.Model.ShareOnlineClassResult>
            ) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // On success the list is reloaded from the server rather than edited locally, and
                // the share dialog is closed. On failure the dialog stays open so another subject
                // can be chosen.
                if (response.isSuccessful) {
                    Toasty.success(
                        this@OnlineClassListActivity, response.body()!!.message,
                        Toast.LENGTH_SHORT, true
                    ).show()

                    getClasses()
                    ShareAlertDialog?.dismiss()
                } else {
                    Toasty.error(
                        this@OnlineClassListActivity, "Failed To Share !",
                        Toast.LENGTH_SHORT, true
                    ).show()
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.ShareOnlineClassResult>,
                t: Throwable
            ) {
                call.cancel()
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                Toasty.error(
                    this@OnlineClassListActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true
                ).show()
            }
        })
    }

    /**
     * Only the positive button starts a delete; the class topic is appended to the message so the
     * user can see which class is affected.
     */
    fun showDeleteConfirmDialog(item: OnlineClassModel,pos:Int) {
        android.app.AlertDialog.Builder(this)
            .setMessage("Are sure to delete this class ? \n "+item.online_class_topic)
            .setPositiveButton(
                android.R.string.yes,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        this@OnlineClassListActivity.deleteOnlineClass(item,pos)
                    }
                }
            )
            .setNegativeButton(android.R.string.cancel, OnlineClassListActivityShowDeleteConfirmDialogClosure2)
            .show()
    }


    /**
     * Each call replaces ShareAlertDialog and appCompatSpinnerSubject with the new dialog's views.
     * The subject list is fetched again every time the dialog opens.
     */
    fun showShareDialog(item: OnlineClassModel,pos:Int) {

        val view = LayoutInflater.from(this).inflate(R.layout.dialog_share_online_class, null)
        ShareAlertDialog =
            androidx.appcompat.app.AlertDialog.Builder(this)
                .setView(view).show()

        // The spinner id is resolved through a different R class than the rest of this file.
        appCompatSpinnerSubject =
            view.findViewById<AppCompatSpinner>(com.valvirix.sactin.stthomaskuruppampady.R.id.appCompatSpinnerSubject)
        getTeacherSubjects()

        view.findViewById<Button>(R.id.buttonDone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Position 0 is the placeholder, so a position of 0 or below means no subject has
                // been chosen.
                if (appCompatSpinnerSubject!!.selectedItemPosition <= 0) {
                    Toast.makeText(this@OnlineClassListActivity, "Please Choose a Subject !", Toast.LENGTH_SHORT).show()
                } else {
                    // The first spinner entry is the "Select Subject" placeholder
                    val sub = subjectList[appCompatSpinnerSubject!!.selectedItemPosition - 1]

                    // Builds a new class from the chosen subject's division and teacher-subject
                    // ids. Topic, link, code, times, description and teacher user id are copied
                    // from the class the dialog was opened for.
                    val item = OnlineClassModel(int_class_division_id = sub.class_division_id,
                        class_name = sub.class_name, division_name = sub.division_name,
                        subject_name = sub.subject_name, int_teacher_subject_id = sub.teacher_subject_id,
                        teacher_user_id = item.teacher_user_id,
                    online_class_description = item.online_class_description,
                    online_class_link = item.online_class_link, online_class_topic = item.online_class_topic,
                    online_class_code = item.online_class_code, online_class_stime = item.online_class_stime,
                    online_class_etime = item.online_class_etime)

                    shareOnlineClass(item)

                }
            }
        })

    }


    /**
     * Builds one label per subject plus a leading placeholder. With two subjects the array has
     * three entries, and entry 1 reads as subject name followed by class and division in
     * parentheses.
     */
    private fun setupSpinner() {
        val spinnerData = arrayOfNulls<String>(subjectList.size + 1)
        spinnerData[0] = "Select Subject"
        var i = 0
        var s = 1
        while (i < subjectList.size) {
            spinnerData[s] = subjectList[i].subject_name +
                    " (" + subjectList[i].class_name + " " + subjectList[i].division_name + ")"
            s++
            i++
        }
        val studentAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerData)
        studentAdapter.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinnerSubject?.adapter = studentAdapter
        // Selection changes are passed to a separate listener object; the Done button reads the
        // position directly rather than relying on it.
        appCompatSpinnerSubject?.onItemSelectedListener = OnlineClassListActivitySetupSpinnerClosure()
    }


    /**
     * On a successful response, subjectList is replaced and the spinner is rebuilt. A
     * non-successful response only hides the progress bar, keeping the previous subjects without
     * showing an error.
     */
    private fun getTeacherSubjects() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val api =
            APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
        api.getTeacherSubjectList().enqueue(object
            : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.TeacherSubjectResult>,
                response: Response<APIInterface.Model.TeacherSubjectResult>
            ) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (response.isSuccessful) {
                    subjectList = response.body()!!.data
                    setupSpinner()
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.TeacherSubjectResult>,
                t: Throwable
            ) {
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                Toasty.error(this@OnlineClassListActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    /**
     * Reloads only when the create screen returned RESULT_OK with a create_status extra. With
     * RESULT_OK the intent must not be null, or the !! throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
            if (data!!.hasExtra("create_status")) {
                getClasses()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button behaves like the back button.
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
