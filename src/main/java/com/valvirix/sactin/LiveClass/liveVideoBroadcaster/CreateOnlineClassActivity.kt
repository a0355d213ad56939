/*
 * Lets a teacher schedule a new live online class or edit an existing one, then sends it to the
 * server through Retrofit. onCreate picks the mode from whether the launching intent carries a
 * "class" extra. It then fills the date and time fields and starts an asynchronous fetch of the
 * teacher's subjects, which fills the subject spinner when it succeeds. Pressing the button
 * disables it and calls createOnlineClass or updateOnlineClass; each validates the form, rebuilds
 * mClass from the fields and the chosen subject, and sends it. A successful create opens
 * LiveVideoBroadcasterActivity with the new class, and both success paths return RESULT_OK with
 * create_status set to success and finish.
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.text.SimpleDateFormat
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Form screen whose state is subjectList, isEdit and mClass; spinner positions are offset by one
 * from subjectList because position 0 holds a placeholder label.
 */
class CreateOnlineClassActivity : AppCompatActivity() {
    /**
     * Replaced wholesale by the server's list on a successful fetch and empty until then, so the
     * spinner has no subject entries before that response arrives.
     */
    var subjectList: ArrayList<SubjectModel> = ArrayList()
    /**
     * Set to true only in onCreate when the intent has a class extra; the init block gives it
     * false first. Later methods branch on it, so it must be settled before setupDatePicker,
     * setupSpinner or the button handler run.
     */
    var isEdit: Boolean
    /**
     * Holds the class being edited and is read by setValues, setupDatePicker and setupSpinner only
     * in edit mode; create and update both replace it with a new model built from the form before
     * sending.
     */
    lateinit var mClass: OnlineClassModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_online_class)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)

        // Edit mode is chosen only by the presence of the class extra; the caption switches to
        // Update, but the same button id serves both actions.
        if (intent.hasExtra("class")) {
            isEdit = true
            val buttonCreate = findViewById<AppCompatButton>(R.id.buttonCreateClass)
            buttonCreate.setText("Update")
            mClass = intent.getSerializableExtra("class") as OnlineClassModel
        }

        // The subject fetch is asynchronous, so the spinner is filled later, while the date and
        // time fields are filled right away.
        getTeacherSubjects()
        setupDatePicker()
        setupTimePickers()
        // Must run after setupTimePickers, which writes the current time into both time fields;
        // setValues then overwrites them with the stored start and end times.
        if (isEdit) setValues()
        findViewById<AppCompatButton>(R.id.buttonCreateClass).setOnClickListener {
            // Disabled at once so repeated taps do not send the request twice; each validation
            // failure and each network callback turns it back on, while a successful request
            // closes the screen.
            findViewById<AppCompatButton>(R.id.buttonCreateClass).setEnabled(false)
            if (isEdit) {
                updateOnlineClass()
            } else {
                createOnlineClass()
            }
        }
    }

    /**
     * Copies the stored class into the form. Stored times use the yyyy-MM-dd HH:mm:ss pattern; the
     * date field gets the dd MMM, yyyy form and the time fields get HH:mm, the same forms the
     * submit methods parse back.
     */
    fun setValues() {
        findViewById<EditText>(R.id.editTextTopic).setText(mClass.online_class_topic)
        findViewById<EditText>(R.id.editTextDescription).setText(mClass.online_class_description)
        if (mClass.online_class_stime != null) {
            findViewById<EditText>(R.id.editTextDate).setText(
                SMSUtils.changeDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    "dd MMM, yyyy", mClass.online_class_stime!!
                )
            )
        }
        findViewById<EditText>(R.id.editTextStartTime).setText(
            SMSUtils.changeDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                "HH:mm", mClass.online_class_stime!!
            )
        )
        findViewById<EditText>(R.id.editTextEndTime).setText(
            SMSUtils.changeDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                "HH:mm", mClass.online_class_etime!!
            )
        )
    }

    /**
     * Builds today's date as an unpadded d-M-yyyy string; Calendar months are zero-based, hence
     * the +1, so the third month yields 3 rather than 2.
     */
    fun setupDatePicker() {
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        val present_date = "$day-$month-$year"

        if (isEdit) {
            if (mClass.online_class_stime != null)
                findViewById<EditText>(R.id.editTextDate).setText(
                    SMSUtils.changeDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        "dd MMM, yyyy", mClass.online_class_stime!!
                    )
                )
        } else {
            // New classes default to today, converted from dd-MM-yyyy into the displayed dd MMM,
            // yyyy form that createOnlineClass later parses.
            findViewById<EditText>(R.id.editTextDate).setText(
                SMSUtils.changeDateFormat(
                    "dd-MM-yyyy",
                    "dd MMM, yyyy", present_date
                )
            )
        }

        // DatePickerClickListener receives today's year, day and one-based month in that argument
        // order, even in edit mode, where the field shows the stored date instead.
        findViewById<EditText>(R.id.editTextDate).setOnClickListener(
            DatePickerClickListener(
                this,
                year,
                day,
                month
            )
        )
    }

    /**
     * Both time fields start at the current time in 24-hour HH:mm form. One Calendar, cal, is
     * shared by both listeners, so each picker opens at the last time chosen in either field.
     */
    fun setupTimePickers() {
        val cal = Calendar.getInstance()
        findViewById<EditText>(R.id.editTextStartTime).setText(
            SimpleDateFormat("HH:mm").format(
                cal.time
            )
        )
        findViewById<EditText>(R.id.editTextEndTime).setText(
            SimpleDateFormat("HH:mm").format(
                cal.time
            )
        )
        // Only the hour and minute of cal change; its date part is never shown, since submission
        // takes the date from the date field.
        val timeStartListener = TimePickerDialog.OnTimeSetListener { view, hour, minute ->
            cal[Calendar.HOUR_OF_DAY] = hour
            cal[Calendar.MINUTE] = minute
            findViewById<EditText>(R.id.editTextStartTime).setText(
                SimpleDateFormat("HH:mm").format(
                    cal.time
                )
            )
        }
        val timeEndListener = TimePickerDialog.OnTimeSetListener { view, hour, minute ->
            cal[Calendar.HOUR_OF_DAY] = hour
            cal[Calendar.MINUTE] = minute
            findViewById<EditText>(R.id.editTextEndTime).setText(
                SimpleDateFormat("HH:mm").format(
                    cal.time
                )
            )
        }
        findViewById<EditText>(R.id.editTextStartTime).setOnClickListener {
            // The final true argument puts the dialog in 24-hour mode, matching the HH:mm text to
            // which the submit methods append seconds.
            TimePickerDialog(
                this@CreateOnlineClassActivity, timeStartListener, cal[Calendar.HOUR_OF_DAY],
                cal[Calendar.MINUTE], true
            ).show()
        }
        findViewById<EditText>(R.id.editTextEndTime).setOnClickListener {
            TimePickerDialog(
                this@CreateOnlineClassActivity, timeEndListener, cal[Calendar.HOUR_OF_DAY],
                cal[Calendar.MINUTE], true
            ).show()
        }
    }

    /**
     * Builds one label per subject after a placeholder at index 0, so three subjects give an array
     * of four. A subject Maths for class 8, division A is labelled Maths (8 A).
     */
    private fun setupSpinner() {
        val spinnerStrings = arrayOfNulls<String>(subjectList.size + 1)
        spinnerStrings[0] = "Select Subject"
        val size = subjectList.size
        for (i in 0 until size) {
            spinnerStrings[i + 1] = subjectList[i].subject_name + " (" + subjectList[i].class_name +
                    " " + subjectList[i].division_name + ")"
        }
        val spinArrayAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerStrings)
        spinArrayAdapter.setDropDownViewResource(R.layout.spinner_item)
        findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject).setAdapter(spinArrayAdapter)
        findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject).setOnItemSelectedListener(
            SpinnerItemSelectedListener()
        )

        // In edit mode, the subject whose teacher_subject_id matches the stored class is
        // preselected, with its index shifted by one for the placeholder, so the second subject
        // lands at position 2. With no match the placeholder stays selected, and submission is
        // refused until a subject is chosen.
        if (isEdit) {
            val obj = subjectList.find { s -> s.teacher_subject_id == mClass.int_teacher_subject_id }
            if (obj != null) {
                findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject).setSelection(
                    subjectList.indexOf(
                        obj
                    ) + 1
                )
            }
        }
    }

    /**
     * Shows the progress bar and asks the server for the teacher's subjects; both callbacks hide
     * the bar again.
     */
    private fun getTeacherSubjects() {
        findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)
        val apiInterface = APIClient.instance!!.getClient(this)
            .create(APIInterface::class.java)
        apiInterface.getTeacherSubjectList()
            .enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult?> {
                override fun onResponse(
                    call: Call<APIInterface.Model.TeacherSubjectResult?>, response: Response<APIInterface.Model.TeacherSubjectResult?>) {
                    findViewById<ProgressBar>(R.id.progressBar)?.setVisibility(View.GONE)
                    // Only a successful response replaces subjectList and builds the spinner; any
                    // other status leaves the spinner without entries and shows no message.
                    if (response.isSuccessful) {
                        subjectList = response.body()!!.data
                        setupSpinner()

                    }
                }

                // A network failure only shows the no-network toast; nothing retries the fetch, so
                // the spinner stays without subjects.
                override fun onFailure(
                    call: Call<APIInterface.Model.TeacherSubjectResult?>,
                    t: Throwable
                ) {
                    findViewById<ProgressBar>(R.id.progressBar)?.setVisibility(View.GONE)
                    Toasty.error(
                        this@CreateOnlineClassActivity,
                        R.string.no_network_message, Toasty.LENGTH_SHORT, true
                    ).show()
                }
            })
    }

    private fun createOnlineClass() {
        // Position 0 is the placeholder, and a spinner with no adapter reports -1, so both cases
        // are rejected here before subjectList is indexed.
        if (findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject).getSelectedItemPosition() <= 0) {
            Toast.makeText(this, "Please Choose a Subject !", Toast.LENGTH_SHORT).show()
            findViewById<AppCompatButton>(R.id.buttonCreateClass).setEnabled(true)
            return
        }
        val class_topic = findViewById<EditText>(R.id.editTextTopic).getText().toString().trim()
        val class_description = findViewById<EditText>(R.id.editTextDescription).getText().toString().trim()
        val start_time = findViewById<EditText>(R.id.editTextStartTime).getText().toString().trim()
        val end_time = findViewById<EditText>(R.id.editTextEndTime).getText().toString().trim()
        val dateString = findViewById<EditText>(R.id.editTextDate).getText().toString().trim()
        // Turns the displayed dd MMM, yyyy date back into yyyy-MM-dd for the server; this pattern
        // must match the one used when the field was filled.
        val onlineClassDate =
            SMSUtils.changeDateFormat("dd MMM, yyyy", "yyyy-MM-dd", dateString)

        // Only the topic is required; the description may be empty.
        if (class_topic.length == 0) {
            findViewById<EditText>(R.id.editTextTopic).setError("Please Enter A Topic")
            findViewById<EditText>(R.id.editTextTopic).requestFocus()
            findViewById<AppCompatButton>(R.id.buttonCreateClass).setEnabled(true)
            return
        }

        // Spinner position p maps to subjectList[p - 1], so position 1 is the first subject.
        val subjectModel = subjectList[findViewById<AppCompatSpinner >(R.id.appCompatSpinnerSubject).selectedItemPosition - 1]
        val class_division_id = subjectModel.class_division_id
        val class_name = subjectModel.class_name
        val division_name = subjectModel.division_name
        val subject_name = subjectModel.subject_name
        val teacher_subject_id = subjectModel.teacher_subject_id
        // Date and time are joined with the seconds fixed at zero. A converted yyyy-MM-dd date and
        // a start time of 09:30 give that date followed by 09:30:00, the pattern setValues parses.
        val class_end_time = "$onlineClassDate $end_time:00"
        val class_start_time = "$onlineClassDate $start_time:00"
        // The teacher's name and id come from the stored user, not from the chosen subject.
        val userName =
            SharedPrefManager.getInstance(this@CreateOnlineClassActivity).user.name!!
        val teacher_user_id =
            SharedPrefManager.getInstance(this@CreateOnlineClassActivity).user.id
        // The new model starts with id 0; the server's id and code are filled in from the response
        // before it is passed on.
        mClass = OnlineClassModel(
            0,
            null,
            class_division_id,
            teacher_subject_id,
            class_topic,
            null,
            class_start_time,
            class_end_time,
            class_description,
            1,
            null,
            null,
            class_name,
            division_name,
            subject_name,
            null,
            teacher_user_id,
            userName,
            0,
            0,
            0,
            0,
            0
        )
        findViewById<AppCompatButton>(R.id.buttonCreateClass)?.setEnabled(false)
        findViewById<AppCompatButton>(R.id.buttonCreateClass)?.setEnabled(false)
        val apiInterface =
            APIClient.instance!!.getClient(this).create(APIInterface::class.java)

        // Sends the fields of the freshly built mClass; the literal arguments are the same for
        // every create.
        apiInterface.createOnlineClass(
            mClass.int_teacher_subject_id, mClass.int_class_division_id,
            "", mClass.online_class_stime!!, mClass.online_class_etime!!,
            mClass.online_class_topic, mClass.online_class_description,
            "", "1", 0, null, 1
        ).enqueue(
            object : Callback<APIInterface.Model.CreateOnlineClassResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.CreateOnlineClassResult>,
                    response: Response<APIInterface.Model.CreateOnlineClassResult>
                ) {
                    findViewById<AppCompatButton>(R.id.buttonCreateClass).setEnabled(true)
                    findViewById<ProgressBar>(R.id.progressBar)?.setVisibility(View.GONE)
                    Log.v("Upload", "success")
                    // On success, the response message becomes the class code and the response id
                    // becomes the class id. The broadcaster screen is then started with the
                    // completed model, and this screen returns RESULT_OK with create_status
                    // success before closing.
                    if (response.isSuccessful) {
                        Toasty.success(
                            this@CreateOnlineClassActivity, "Created Successfully !",
                            Toast.LENGTH_SHORT, true
                        ).show()
                        mClass.online_class_code = response.body()?.message.toString()
                        mClass.id = response.body()?.id!!
                        val intent = Intent(
                            this@CreateOnlineClassActivity,
                            LiveVideoBroadcasterActivity::class.java
                        )
                        intent.putExtra("class", mClass)
                        startActivity(intent)
                        val returnIntent = Intent()
                        returnIntent.putExtra("create_status", "success")
                        setResult(RESULT_OK, returnIntent)
                        finish()
                    } else if (response.code() == 500) {
                        Toasty.error(
                            this@CreateOnlineClassActivity,
                            "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true
                        ).show()
                    } else {
                        Toasty.error(
                            this@CreateOnlineClassActivity,
                            "Failed to Create Online Class", Toasty.LENGTH_LONG, true
                        ).show()
                    }
                }

                // Transport failures log the message, show the no-network toast and re-enable the
                // button.
                override fun onFailure(
                    call: Call<APIInterface.Model.CreateOnlineClassResult>,
                    t: Throwable
                ) {
                    Log.e("Upload error:", t.message)
                    Toasty.error(
                        this@CreateOnlineClassActivity,
                        R.string.no_network_message, Toasty.LENGTH_SHORT, true
                    ).show()
                    findViewById<ProgressBar>(R.id.progressBar)?.setVisibility(View.GONE)
                    findViewById<AppCompatButton>(R.id.buttonCreateClass)?.setEnabled(true)
                }
            })
    }

    /**
     * Same validation and field parsing as createOnlineClass. The new model keeps the stored id,
     * teacher_user_id and is_published from the class being edited and takes everything else from
     * the form.
     */
    private fun updateOnlineClass() {
        if (findViewById<AppCompatSpinner>(R.id.appCompatSpinnerSubject).getSelectedItemPosition() <= 0) {
            Toast.makeText(this, "Please Choose a Subject !", Toast.LENGTH_SHORT).show()
            findViewById<AppCompatButton>(R.id.buttonCreateClass).setEnabled(true)
            return
        }
        val class_topic = findViewById<EditText>(R.id.editTextTopic).getText().toString().trim()
        val class_description = findViewById<EditText>(R.id.editTextDescription).getText().toString().trim()
        val start_time = findViewById<EditText>(R.id.editTextStartTime).getText().toString().trim()
        val end_time = findViewById<EditText>(R.id.editTextEndTime).getText().toString().trim()
        val dateString = findViewById<EditText>(R.id.editTextDate).getText().toString().trim()
        val onlineClassDate =
            SMSUtils.changeDateFormat("dd MMM, yyyy", "yyyy-MM-dd", dateString)

        if (class_topic.length == 0) {
            findViewById<EditText>(R.id.editTextTopic).setError("Please Enter A Topic")
            findViewById<EditText>(R.id.editTextTopic).requestFocus()
            findViewById<AppCompatButton>(R.id.buttonCreateClass).setEnabled(true)
            return
        }

        val subjectModel = subjectList[findViewById<AppCompatSpinner >(R.id.appCompatSpinnerSubject).selectedItemPosition - 1]
        val class_division_id = subjectModel.class_division_id
        val class_name = subjectModel.class_name
        val division_name = subjectModel.division_name
        val subject_name = subjectModel.subject_name
        val teacher_subject_id = subjectModel.teacher_subject_id
        val class_end_time = "$onlineClassDate $end_time:00"
        val class_start_time = "$onlineClassDate $start_time:00"
        mClass = OnlineClassModel(
            mClass.id, null, class_division_id, teacher_subject_id,
            class_topic, null, class_start_time, class_end_time,
            class_description, 0, null, null, class_name, division_name,
            subject_name, null, mClass.teacher_user_id, null, 0, 0, 0, mClass.is_published, 0
        )
        findViewById<AppCompatButton>(R.id.buttonCreateClass)?.setEnabled(false)
        findViewById<AppCompatButton>(R.id.buttonCreateClass)?.setEnabled(false)
        val apiInterface =
            APIClient.instance!!.getClient(this).create(APIInterface::class.java)

        // The class id goes first so the server knows which class to change, and is_published is
        // sent back unchanged.
        apiInterface.upDateOnlineClass(
            mClass.id, mClass.int_teacher_subject_id,
            mClass.int_class_division_id,
            "", mClass.online_class_stime!!, mClass.online_class_etime!!,
            mClass.online_class_topic, mClass.online_class_description,
            mClass.is_published
        ).enqueue(
            object : Callback<APIInterface.Model.CreateOnlineClassResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.CreateOnlineClassResult>,
                    response: Response<APIInterface.Model.CreateOnlineClassResult>
                ) {
                    findViewById<AppCompatButton>(R.id.buttonCreateClass).setEnabled(true)
                    findViewById<ProgressBar>(R.id.progressBar)?.setVisibility(View.GONE)
                    Log.v("Upload", "success")
                    // Unlike a create, a successful update only returns RESULT_OK with
                    // create_status success and closes; no broadcaster screen is opened.
                    if (response.isSuccessful) {
                        Toasty.success(
                            this@CreateOnlineClassActivity, "Updated Successfully !",
                            Toast.LENGTH_SHORT, true
                        ).show()
                        val returnIntent = Intent()
                        returnIntent.putExtra("create_status", "success")
                        setResult(RESULT_OK, returnIntent)
                        finish()

                    } else if (response.code() == 500) {
                        Toasty.error(
                            this@CreateOnlineClassActivity,
                            "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true
                        ).show()
                    } else {
                        Toasty.error(
                            this@CreateOnlineClassActivity,
                            "Failed to Create Online Class", Toasty.LENGTH_LONG, true
                        ).show()
                    }
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.CreateOnlineClassResult>,
                    t: Throwable
                ) {
                    Log.e("Upload error:", t.message)
                    Toasty.error(
                        this@CreateOnlineClassActivity,
                        R.string.no_network_message, Toasty.LENGTH_SHORT, true
                    ).show()
                    findViewById<ProgressBar>(R.id.progressBar)?.setVisibility(View.GONE)
                    findViewById<AppCompatButton>(R.id.buttonCreateClass)?.setEnabled(true)
                }
            })
    }

    /**
     * The toolbar's home button behaves like the back key; other items fall through to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        if (android.R.id.home == id) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs at construction, before onCreate, giving isEdit its default of false.
     */
    init {
        isEdit = false
    }
}
