/*
 * Loads attendance for a chosen class, division and date, lets the user set each student's
 * attendance type and remark, keeps a per-type tally, and submits the result. onCreate starts the
 * attendance-type and class requests side by side, and the class and division responses go to
 * separate callback classes. getStudentList_2 needs attendanceTypes loaded, then setStudentList
 * gives each student a type and index, and computeCount fills the tally. studentList and
 * attendanceTypes are changed in place by the adapter listener and the remark dialog, and
 * createAttendance reads them back.
 */
package com.valvirix.sactin.Attendance

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.ClassModel
import com.valvirix.sactin.Student.DivisionModel
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.dmoral.toasty.Toasty

import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchAttendanceActivity : AppCompatActivity() {
    /**
     * Held as day-month-year with no zero padding, as built in setDate, and passed to
     * changeDateFormat under the "dd-MM-yyyy" pattern.
     */
    lateinit var date: String
    /**
     * Null until a student-list request succeeds; setStudentList, computeCount and
     * createAttendance all read it with !!.
     */
    var studentList: ArrayList<StudentModel>? = null
    lateinit var student_list_adapter: AttendanceAdapter
    lateinit var attendance_type_adapter: AttendanceTypesAdapter
    /**
     * Assigned only when the attendance-type request succeeds, which is why getStudentList_2
     * checks isInitialized first.
     */
    lateinit var attendanceTypes: ArrayList<AttendanceTypeModel>
    /**
     * Both lists are indexed by spinner position minus one, so the first spinner entry has no list
     * item.
     */
    lateinit var divisions: List<DivisionModel>
    lateinit var classes: List<ClassModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_attendance)

        val mFab = findViewById<FloatingActionButton>(R.id.fabAdd)
        mFab.setOnClickListener {
            val intent = Intent(this@SearchAttendanceActivity, AddAttendanceActivity::class.java)
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener { onBackPressed() }
        // Turning off nested scrolling lets both lists scroll with their parent layout instead of
        // on their own.
        ViewCompat.setNestedScrollingEnabled(findViewById(R.id.recyclerViewAttendanceTypeCounts), false)
        ViewCompat.setNestedScrollingEnabled(findViewById(R.id.recyclerViewStudentList), false)
        // Hides the error, no-data, holiday and result views and drops any list before the first
        // load.
        resetAllValues()
        // Retry repeats only the type and class requests; the student list is fetched again later
        // through getStudentList_2.
        findViewById<Button>(R.id.buttonRetry).setOnClickListener {
            resetAllValues()
            getAttendanceTypes()
            getClasses_2()
        }
        findViewById<Button>(R.id.buttonUpdateAttendance).setOnClickListener(SearchAttendanceActivityOnCreateClosure4(this))

        // Runs before any load so that date is set before getStudentList_2 reads it.
        setDate()
        getAttendanceTypes()
        getClasses_2()
    }

    fun setDate() {
        // The parts are wrapped in AtomicReference so the date-picker closure can replace them and
        // later reads see the new values; MONTH gets +1 because Calendar counts months from zero.
        val c = Calendar.getInstance()
        val year = AtomicReference<Int?>(c[Calendar.YEAR])
        val month = AtomicReference<Int?>(c[Calendar.MONTH] + 1)
        val day = AtomicReference<Int?>(c[Calendar.DAY_OF_MONTH])
        date = "${day.get()}-${month.get()}-${year.get()}"
        // The text view shows day and short month, and the year goes in its own view.
        findViewById<TextView>(R.id.textViewDate).text = SMSUtils.changeDateFormat("dd-MM-yyyy", "dd MMM,", date)
        findViewById<TextView>(R.id.textViewYear).text = year.get().toString()
        findViewById<LinearLayout>(R.id.layoutDate).setOnClickListener(SearchAttendanceActivitySetDateClosure(this, year, day, month))
    }

    fun resetAllValues() {
        findViewById<View>(R.id.layout_no_network).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerViewAttendanceTypeCounts).visibility = View.GONE
        findViewById<Button>(R.id.buttonUpdateAttendance).visibility = View.GONE
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_holiday).visibility = View.GONE
        studentList = null
        // Detaching the adapter empties the list on screen while the view itself stays visible.
        findViewById<RecyclerView>(R.id.recyclerViewStudentList).adapter = null
    }


    /**
     * Edits the remark on the StudentModel itself, then redraws only that row; closing the dialog
     * without pressing Add leaves the remark as it was.
     */
    fun showRemarkDialog(student: StudentModel, adapter_position: Int) {
        val mDialogView: View = LayoutInflater.from(this).inflate(R.layout.dialog_add_remark, null)
        val mBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
                .setView(mDialogView)
        val mAlertDialog: AlertDialog = mBuilder.show()
        // Asks for the soft keyboard as soon as the dialog opens.
        mAlertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        mDialogView.findViewById<EditText>(R.id.editTextRemark).setText(student.remark)
        mDialogView.findViewById<Button>(R.id.buttonAdd).setOnClickListener {
            mAlertDialog.dismiss()
            val remark: String = mDialogView.findViewById<EditText>(R.id.editTextRemark).text.toString()
            student.remark = remark
            student_list_adapter.notifyItemChanged(adapter_position)
        }
    }

    /**
     * Expects both spinners past their first entry: class spinner position 3 reads classes[2]. The
     * date is sent in "MM/dd/yyyy" form.
     */
    fun getStudentList_2() {
        // without the attendance types the list can't be shown: the failure and its retry stay in view
        if (!::attendanceTypes.isInitialized) {
            findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
            return
        }
        val class_id = classes[findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass).selectedItemPosition - 1].class_id
        val division_id = divisions[findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision).selectedItemPosition - 1].division_id
        val date_server = SMSUtils.changeDateFormat("dd-MM-yyyy", "MM/dd/yyyy", date)
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getClient(this)!!.create(APIInterface::class.java).getAttendanceList(true, class_id, division_id, date_server).enqueue(object : Callback<APIInterface.Model.AttendanceStudentsResult> {
            override fun onResponse(call: Call<APIInterface.Model.AttendanceStudentsResult>, response: Response<APIInterface.Model.AttendanceStudentsResult>) {
                findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
                if (response.isSuccessful) {
                    // On success the new list replaces the old one, the counts, list and update
                    // button are shown, and setStudentList builds the rows.
                    studentList = response.body()!!.data
                    findViewById<RecyclerView>(R.id.recyclerViewAttendanceTypeCounts).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerViewStudentList).visibility = View.VISIBLE
                    findViewById<Button>(R.id.buttonUpdateAttendance).visibility = View.VISIBLE
                    setStudentList()
                } else {
                    // A non-success status clears the list and adapter and shows the no-data text
                    // instead.
                    studentList = null
                    findViewById<RecyclerView>(R.id.recyclerViewStudentList).adapter = null
                    findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.AttendanceStudentsResult>, t: Throwable) {
                // there was an error in reaching the server
                findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
                // On failure the result views stay as they were, so only the toast reports the
                // error.
                call.cancel()
                Toasty.error(this@SearchAttendanceActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    fun setStudentList() {
        val listener: AddAttendanceActivity.OnListClickListener = object : AddAttendanceActivity.OnListClickListener {
            override fun onListClick(item: StudentModel) {
                Log.d("clicked", "clicked")
            }

            override fun onAttendanceTypeChanged(item: AttendanceTypeModel) {
                computeCount()
            }

            override fun onRemarkClick(item: StudentModel, adapter_position: Int) {
                showRemarkDialog(item, adapter_position)
            }
        }
        // Remarks are cleared on every load, so the dialog always starts empty rather than showing
        // the server's remark.
        for (s in studentList!!) s.remark = ""
        for (s in studentList!!) {
            // Uses the type from the student's first attendance record, or else the type with code
            // "P"; first throws if no type has that code. When defaulted, the student holds the
            // same object as the attendanceTypes entry.
            s.attendanceType = s.attendances.firstOrNull()?.types ?: attendanceTypes.first { it.attendance_type_code == "P" }
            // selected_position is the type's index in attendanceTypes, matched by id, and is -1
            // when no id matches; computeCount uses it as the tally index.
            s.attendanceType.selected_position = attendanceTypes.indexOfFirst { it.id == s.attendanceType.id }
        }
        findViewById<RecyclerView>(R.id.recyclerViewStudentList).layoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val divider = DividerItemDecoration(
                this,
                RecyclerView.VERTICAL
        )
        divider.setDrawable(resources.getDrawable(R.drawable.table_divider))
        findViewById<RecyclerView>(R.id.recyclerViewStudentList).addItemDecoration(divider)
        // The adapter holds the same studentList, so edits made through it are what
        // createAttendance submits.
        student_list_adapter = AttendanceAdapter(studentList!!, listener)
        findViewById<RecyclerView>(R.id.recyclerViewStudentList).adapter = student_list_adapter
        // Sets the first tally; later tallies come from onAttendanceTypeChanged.
        computeCount()
    }

    /**
     * Sets every count to zero, then adds one per student at that student's index; with types P
     * and A and students at 0, 0, 1 the counts come out P=2 and A=1. attendance_type_adapter must
     * already exist, so showAttendanceTypes has to run first.
     */
    fun computeCount() {
        for (a in attendanceTypes) a.total_count = 0
        for (s in studentList!!) attendanceTypes[s.attendanceType.selected_position].total_count++
        attendance_type_adapter.notifyDataSetChanged()
    }

    fun showAttendanceTypes() {
        findViewById<RecyclerView>(R.id.recyclerViewAttendanceTypeCounts).layoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter wraps the same attendanceTypes list, so computeCount's changes show after
        // notifyDataSetChanged.
        attendance_type_adapter = AttendanceTypesAdapter(attendanceTypes)
        findViewById<RecyclerView>(R.id.recyclerViewAttendanceTypeCounts).adapter = attendance_type_adapter
    }

    fun createAttendance() {
        // The button stays disabled while the request is running, and both callbacks turn it back
        // on.
        findViewById<Button>(R.id.buttonUpdateAttendance).isEnabled = false
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // Form fields are keyed per student, e.g. student[42][type] with the type id and
        // student[42][remarks] with the remark text.
        val student_list: MutableMap<String?, String?> = HashMap<String?, String?>()
        for (student: StudentModel in studentList!!) {
            val key = student.student_id
            student_list["student[$key][type]"] = student.attendanceType.id.toString()
            student_list["student[" + key.toString() + "][remarks]"] = student.remark
        }
        val date_server = SMSUtils.changeDateFormat("dd-MM-yyyy", "MM/dd/yyyy", date)
        APIClient.getClient(this)!!.create(APIInterface::class.java).createAttendance(date_server, false, false, student_list).enqueue(object : Callback<APIInterface.Model.CreateAttendanceResult> {
            override fun onResponse(call: Call<APIInterface.Model.CreateAttendanceResult>, response: Response<APIInterface.Model.CreateAttendanceResult>) {
                findViewById<Button>(R.id.buttonUpdateAttendance).isEnabled = true
                findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
                if (response.isSuccessful) { Toasty.success(this@SearchAttendanceActivity, response.body()!!.message, Toast.LENGTH_SHORT, true).show()
                } else {
                    // Every non-success status gets the same "Already Added" warning, whatever the
                    // server's reason.
                    Toasty.warning(this@SearchAttendanceActivity, "Already Added", Toast.LENGTH_SHORT, true).show()
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.CreateAttendanceResult>, t: Throwable) {
                // there was an error in reaching the server
                findViewById<Button>(R.id.buttonUpdateAttendance).isEnabled = true
                findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
                call.cancel()
                Toasty.error(this@SearchAttendanceActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    /**
     * Shows no progress bar; a non-success status and a failed request both show the retry layout.
     */
    private fun getAttendanceTypes() {
        APIClient.getClient(this)!!.create(APIInterface::class.java).getAttendanceType().enqueue(object : Callback<APIInterface.Model.AttendanceTypeResult> {
            override fun onResponse(call: Call<APIInterface.Model.AttendanceTypeResult>, response: Response<APIInterface.Model.AttendanceTypeResult>) {
                if (response.isSuccessful) {
                    attendanceTypes = response.body()!!.data
                    showAttendanceTypes()
                } else findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
            }

            override fun onFailure(call: Call<APIInterface.Model.AttendanceTypeResult>, t: Throwable) {
                findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
                call.cancel()
            }
        })
    }

    /**
     * Shows the progress bar and hands the response to a separate callback class, which is left to
     * hide it.
     */
    private fun getClasses_2() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getClient(this)!!.create(APIInterface::class.java).classes.enqueue(SearchAttendanceActivityGetClassesClosure(this))
    }

    /**
     * Takes the class id rather than a spinner position; the response goes to its own callback
     * class.
     */
    fun getDivisions(classid: Int) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getClient(this)!!.create(APIInterface::class.java).getDivisions(classid).enqueue(SearchAttendanceActivityGetDivisionsClosure(this))
    }
}
