/*
 * Lets a user schedule a new online class, or edit one passed in under the "class" extra, and
 * sends it to the server through Retrofit. onCreate fills the date and time fields and loads the
 * user's subjects into the spinner. In create mode it reloads that list on each tab change:
 * division-wise on tab 0, class-wise on tab 1. The spinner items and subjectList share one order,
 * with a placeholder at position 0, so createOnlineClass reads the chosen subject at position
 * minus one. A successful save returns RESULT_OK and finishes the activity.
 */
package com.valvirix.sactin.eLearn.teacher

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.google.android.material.tabs.TabLayout
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.activity_create_online_class_admin.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddOnlineClassAdminActivity : AppCompatActivity() {
    /**
     * Holds the class being edited. It is set from the intent only in edit mode and rebuilt from
     * the form in createOnlineClass, so reading it before either happens throws.
     */
    lateinit var mClass: OnlineClassModel
    var isEdit = false
    /**
     * Kept in the same order as the spinner items after the placeholder; both spinner builders
     * sort or replace it before building their labels.
     */
    var subjectList = ArrayList<SubjectModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_online_class_admin)

        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)

        // An incoming "class" extra switches the screen to edit mode; without it the form starts
        // empty and a new class is created.
        if (intent.hasExtra("class")) {
            isEdit = true
            buttonCreateClass.text = "Update"
            mClass = intent.getSerializableExtra("class") as OnlineClassModel
        }

        setupDatePicker()
        setupTimePickers()
        // setValues runs after setupTimePickers because that method writes the current time into
        // both time fields; in the reverse order the stored times would be overwritten.
        if (isEdit) setValues()

        buttonCreateClass.setOnClickListener {
            // Disabled at once so a second tap can't send a duplicate request; createOnlineClass
            // re-enables it on each validation failure and when the call returns.
            it.isEnabled = false
            createOnlineClass()
        }

        // The first load is division-wise, matching tab 0; in edit mode no tab listener is added,
        // so the list stays division-wise.
        getTeacherSubjects(true)
        if (!isEdit) {
            val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    when (tab?.position) {
                        0 -> {
                            getTeacherSubjects(true)
                        }
                        1 -> {
                            getTeacherSubjects(false)
                        }
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

            })
        }
    }

    fun setValues() {
        editTextTopic.setText(mClass.online_class_topic)
        // The stored link carries the ".mp4" suffix that createOnlineClass appends, so it is
        // stripped for editing: "abc.mp4" shows as "abc".
        editTextStreamKey.setText(mClass.online_class_link?.removeSuffix(".mp4")) // its recording's link kept
        editTextDescription.setText(mClass.online_class_description)
        // Stored times use "yyyy-MM-dd HH:mm:ss"; the date field shows the day part as "dd MMM,
        // yyyy" and each time field only "HH:mm", so a time part "09:05:00" appears as "09:05".
        if (mClass.online_class_stime != null)
            editTextDate.setText(
                SMSUtils.changeDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    "dd MMM, yyyy",
                    mClass.online_class_stime!!
                )
            )
        if (mClass.online_class_stime != null)
            editTextStartTime.setText(
                SMSUtils.changeDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    "HH:mm",
                    mClass.online_class_stime!!
                )
            )
        if (mClass.online_class_etime != null)
            editTextEndTime.setText(
                SMSUtils.changeDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    "HH:mm",
                    mClass.online_class_etime!!
                )
            )
    }

    fun setupDatePicker() {
        // year, month and day start at today and are captured by the dialog listener, so reopening
        // the picker starts from the last picked date; in edit mode it first opens at today, not
        // the stored date.
        val mcurrentDate = Calendar.getInstance()
        var year = mcurrentDate[Calendar.YEAR]
        var day = mcurrentDate[Calendar.DAY_OF_MONTH]
        // Calendar.MONTH is zero-based, so one is added for the text and taken off again (month -
        // 1) when handing it back to DatePickerDialog.
        var month = mcurrentDate[Calendar.MONTH] + 1

        val currentDate = "$day-$month-$year"

        if (isEdit) {
            if (mClass.online_class_stime != null)
                editTextDate.setText(
                    SMSUtils.changeDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        "dd MMM, yyyy",
                        mClass.online_class_stime!!
                    )
                )
        } else {
            // In create mode the field defaults to today, converted from the "day-month-year"
            // string built above into the display pattern.
            editTextDate.setText(
                SMSUtils.changeDateFormat(
                    "dd-MM-yyyy",
                    "dd MMM, yyyy",
                    currentDate
                )
            )
        }

        editTextDate.setOnClickListener {
            DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
                    year = selectedYear
                    month = selectedMonth + 1
                    day = selectedDay
                    editTextDate.setText(
                        SMSUtils.changeDateFormat(
                            "dd-MM-yyyy",
                            "dd MMM, yyyy",
                            "$day-$month-$year"
                        )
                    )
                },
                year,
                month - 1,
                day
            ).show()
        }
    }

    fun setupTimePickers() {
        // One Calendar serves both time pickers, so picking a start time also moves where the end
        // picker opens, and the other way round.
        val cal = Calendar.getInstance()

        editTextStartTime.setText(SimpleDateFormat("HH:mm").format(cal.time))
        editTextEndTime.setText(SimpleDateFormat("HH:mm").format(cal.time))

        val timeStartListener =
            TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                cal[Calendar.HOUR_OF_DAY] = hourOfDay
                cal[Calendar.MINUTE] = minute
                editTextStartTime.setText(
                    SimpleDateFormat("HH:mm").format(
                        cal.time
                    )
                )
            }

        val timeEndListener =
            TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                cal[Calendar.HOUR_OF_DAY] = hourOfDay
                cal[Calendar.MINUTE] = minute
                editTextEndTime.setText(
                    SimpleDateFormat("HH:mm").format(
                        cal.time
                    )
                )
            }


        // The final true opens the dialog in 24-hour mode, matching the "HH:mm" text.
        editTextStartTime.setOnClickListener {
            TimePickerDialog(
                this,
                timeStartListener,
                cal[Calendar.HOUR_OF_DAY],
                cal[Calendar.MINUTE],
                true
            ).show()
        }

        editTextEndTime.setOnClickListener {
            TimePickerDialog(
                this,
                timeEndListener,
                cal[Calendar.HOUR_OF_DAY],
                cal[Calendar.MINUTE],
                true
            ).show()
        }
    }

    private fun setupDivisionwiseSpinner() {
        // Sorting by class then division groups each class's divisions together; the in-place sort
        // keeps subjectList aligned with the labels built below.
        subjectList.sortWith(compareBy({ it.class_id }, { it.class_division_id }))
        // One extra slot holds the "Select Subject" placeholder at index 0, so spinner position p
        // refers to subjectList[p - 1]; an empty list shows only the placeholder.
        var listString = Array<String>(subjectList.size + 1) { "" }
        listString[0] = "Select Subject"
        for (i in 0 until subjectList.size) {
            listString[i + 1] =
                subjectList[i].subject_name + " (" + subjectList[i].class_name + " " + subjectList[i].division_name + ")"
        }
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listString)
        adapter.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinnerSubject.adapter = adapter
        appCompatSpinnerSubject.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    private fun setupClasswiseSpinner() {
        // Sorting by class then subject id puts repeats of the same subject in a class next to
        // each other, which the one-pass duplicate check below relies on.
        subjectList.sortWith(compareBy({ it.class_id }, { it.id }))

        var uniqueList = mutableListOf<SubjectModel>()

        var preid = 0
        var subId = 0

        // keep one entry per subject and class, the list being sorted by both
        subjectList.forEach {
            // An entry is kept only if it differs from the one before it: sorted (class_id, id)
            // pairs (1,7), (1,7), (1,9) leave (1,7) and (1,9).
            if (!(preid == it.class_id && subId == it.id)) {
                uniqueList.add(it)
            }
            preid = it.class_id
            subId = it.id
        }

        // subjectList is replaced by the reduced list so that spinner positions still map to it at
        // position minus one.
        subjectList = uniqueList as java.util.ArrayList<SubjectModel>

        var listString = Array<String>(subjectList.size + 1) { "" }
        listString[0] = "Select Subject"
        for (i in 0 until subjectList.size) {
            listString[i + 1] =
                subjectList[i].subject_name + " (" + subjectList[i].class_name + " )"
        }
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listString)
        adapter.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinnerSubject.adapter = adapter
        appCompatSpinnerSubject.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    /**
     * Loads the user's subjects and rebuilds the spinner from them, division-wise when
     * isdivisionwise is true and class-wise otherwise; each call replaces subjectList.
     */
    private fun getTeacherSubjects(isdivisionwise: Boolean) {

        progressBar.visibility = View.VISIBLE

        // Retrofit
        val apiService = APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
        val call = apiService.teacherSubjectList
        call.enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.TeacherSubjectResult>,
                response: Response<APIInterface.Model.TeacherSubjectResult>
            ) {

                progressBar?.visibility = View.GONE

                if (response.isSuccessful) {
                    // A successful response replaces the whole list; a non-success response leaves
                    // the previous list and spinner as they were.
                    subjectList = response.body()!!.data

                    if (isdivisionwise) setupDivisionwiseSpinner() else setupClasswiseSpinner()
                    // indexOfFirst gives -1 when no subject matches the edited class, and the +1
                    // offset then selects the placeholder; a match at index 2 selects position 3.
                    if (isEdit) appCompatSpinnerSubject.setSelection(subjectList.indexOfFirst { it.teacher_subject_id == mClass.int_teacher_subject_id } + 1)
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.TeacherSubjectResult>,
                t: Throwable
            ) {
                progressBar?.visibility = View.GONE

                Toasty.error(
                    this@AddOnlineClassAdminActivity,
                    R.string.no_network_message,
                    Toasty.LENGTH_SHORT,
                    true
                ).show()
            }
        })
    }

    private fun createOnlineClass() {

        // Position 0 is the placeholder, so anything at or below it means no subject was chosen;
        // the button is re-enabled so the user can try again.
        if (appCompatSpinnerSubject.selectedItemPosition <= 0) {
            Toast.makeText(
                this,
                "Please Choose a Subject !",
                Toast.LENGTH_SHORT
            ).show()

            buttonCreateClass.isEnabled = true

            return
        }

        val topic = editTextTopic.text.toString().trim()
        val description = editTextDescription.text.toString().trim()
        val startTime = editTextStartTime.text.toString().trim()
        val endTime = editTextEndTime.text.toString().trim()
        val streamKey = editTextStreamKey.text.toString().trim()
        val date = editTextDate.text.toString().trim()

        // Turns the displayed date back into "yyyy-MM-dd" for the request.
        val formatDate = SMSUtils.changeDateFormat("dd MMM, yyyy", "yyyy-MM-dd", date)

        if (topic.isEmpty()) {
            editTextTopic.error = "Please Enter A Topic"
            editTextTopic.requestFocus()
            buttonCreateClass.isEnabled = true
            return
        }

        val selectedSubject =
            subjectList.get(appCompatSpinnerSubject.selectedItemPosition - 1)

        var divisionId = selectedSubject.class_division_id

        var isClasswise = 0

        // The division-wise tab sends the division id with isClasswise 0; the class-wise tab sends
        // the class id in the same divisionId slot with isClasswise 1.
        when (tabLayout.selectedTabPosition) {
            0 -> {
                isClasswise = 0
                divisionId = selectedSubject.class_division_id
            }
            1 -> {
                isClasswise = 1
                divisionId = selectedSubject.class_id
            }
        }


        val cClassName = selectedSubject.class_name
        val cDivName = selectedSubject.division_name
        val cSubName = selectedSubject.subject_name
        val classSubjectId = selectedSubject.teacher_subject_id


            // Seconds are appended to match "yyyy-MM-dd HH:mm:ss": an end time "09:05" becomes the
            // date followed by "09:05:00".
            val eTime = formatDate + " " + endTime + ":00"
            val sTime = formatDate + " " + startTime + ":00"
            val tName = SharedPrefManager.getInstance(this).user.name!!
            val teacherId = SharedPrefManager.getInstance(this).user.id


        // A fresh model replaces mClass; when editing, only id and is_published are carried over,
        // and both are 0 for a new class.
        mClass =
                OnlineClassModel(
                    if (isEdit) mClass.id else 0,
                    null,
                    divisionId,
                    classSubjectId,
                    topic,
                    null,
                    sTime,
                    eTime,
                    description,
                    1,
                    null,
                    null,
                    cClassName,
                    cDivName,
                    cSubName,
                    null,
                    teacherId,
                    tName,
                    0,
                    0, 0, if (isEdit) mClass.is_published else 0,0
                )

        buttonCreateClass?.isEnabled = false

        // An empty stream key sends an empty name rather than ".mp4"; otherwise "abc" becomes
        // "abc.mp4", the suffix that setValues strips.
        var videoName = streamKey + ".mp4"
        if (streamKey.isEmpty()) videoName = ""
        // Editing sends the existing id to upDateOnlineClass; creating calls
        // createOnlineClassAdmin, which also takes the raw stream key, a fixed "2" and
        // isClasswise.
        val mApiService =
            APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)

        (if (isEdit) mApiService.upDateOnlineClass(mClass.id, mClass.int_teacher_subject_id, divisionId, videoName,
            mClass.online_class_stime!!, mClass.online_class_etime!!, mClass.online_class_topic, mClass.online_class_description, mClass.is_published)
        else mApiService.createOnlineClassAdmin(
            mClass.int_teacher_subject_id,
            divisionId,
            videoName,
            mClass.online_class_stime!!,
            mClass.online_class_etime!!,
            mClass.online_class_topic,
            mClass.online_class_description, streamKey,"2",isClasswise
        ))
            .enqueue(object : Callback<APIInterface.Model.CreateOnlineClassResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.CreateOnlineClassResult>,
                    response: Response<APIInterface.Model.CreateOnlineClassResult>
                ) {
                    buttonCreateClass.isEnabled = true
                    progressBar?.visibility = View.GONE

                    Log.v("Upload", "success")

                    if (response.isSuccessful) {
                        Toasty.success(
                            this@AddOnlineClassAdminActivity,
                            "Created Successfully !",
                            Toasty.LENGTH_SHORT, true
                        )
                            .show()

                        // The response message is stored as the class code and its id as the class
                        // id; the !! makes a success body without an id throw here.
                        mClass.online_class_code = response.body()?.message.toString()
                        mClass.id = response.body()?.id!!

                        var intent = Intent()
                        intent.putExtra("create_status", "create_status")
                        setResult(RESULT_OK, intent)

                        finish()
                    } else {
                        // A 500 status gets its own message and returns early; every other error
                        // status shows the general failure toast.
                        if (response.code() == 500) {
                            Toasty.error(
                                this@AddOnlineClassAdminActivity,
                                "Server Error! Please Try again Later",
                                Toasty.LENGTH_SHORT,
                                true
                            ).show()
                            return
                        }
                        Toasty.error(
                            this@AddOnlineClassAdminActivity,
                            "Failed to Create Online Class",
                            Toasty.LENGTH_LONG,
                            true
                        )
                            .show()
                    }

                }

                override fun onFailure(
                    call: Call<APIInterface.Model.CreateOnlineClassResult>,
                    t: Throwable
                ) {
                    // A failed call also re-enables the button, so the form can be sent again.
                    Log.e("Upload error:", t.message ?: "")
                    Toasty.error(
                        this@AddOnlineClassAdminActivity,
                        R.string.no_network_message,
                        Toasty.LENGTH_SHORT,
                        true
                    ).show()
                    progressBar?.visibility = View.GONE
                    buttonCreateClass?.isEnabled = true
                }
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A successful result for request code 123 that carries "create_status" is passed on as
        // "success", and this screen closes too.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            if (data!!.hasExtra("create_status")) {
                var intent = Intent()
                intent.putExtra("create_status", "success")
                setResult(RESULT_OK, intent)

                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
