/*
 * Shows one child's attendance for a month as a six-week calendar grid and a list of remarks, and
 * lets a parent step month by month and switch between children. onCreate takes the starting
 * student id from the intent, then starts two independent requests. getParentChildren fills
 * childrenList and the header, while getAttendance loads the month held in mcalendar for
 * selected_student_id. mcalendar is the shared month cursor: the arrows move it and refetch, and
 * updateCalendar reads it to lay out the grid. Picking another child in the popup changes
 * selected_student_id through showStudent and refetches the same month.
 */
package com.valvirix.sactin.Attendance

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Feeds.StudentAdapter.OnStudentListClickListener as ChildClickListener
import com.valvirix.sactin.Parent.StudentAdapter
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_attendance_view.*
import kotlinx.android.synthetic.main.popup_list_layout.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A parent's view of a child's attendance: a month calendar of the marked days and the month's remarks. */
class AttendanceViewActivity : AppCompatActivity() {

    /**
     * Replaced whole by getParentChildren and empty until then, so the header popup cannot open
     * before the children arrive.
     */
    private var childrenList = ArrayList<StudentModel>()
    /**
     * Id sent with each attendance request; it stays -1 when the intent carries no student_id,
     * until showStudent sets it.
     */
    private var selected_student_id = -1
    /**
     * Month being shown. Only its month and year fields are sent, and updateCalendar builds its
     * grid from a copy of it.
     */
    private val mcalendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_view)

        selected_student_id = intent.getIntExtra("student_id", -1)
        imageViewBack.setOnClickListener { finish() }
        imageViewStudent.setOnClickListener {
            // With one child or none there is nothing to switch to, so no popup opens.
            if (childrenList.size > 1) showPopupList()
        }
        imageViewPrevious.setOnClickListener {
            // Calendar.add carries across years, so January 2024 minus one month becomes December
            // 2023.
            mcalendar.add(Calendar.MONTH, -1)
            getAttendance()
        }
        imageViewNext.setOnClickListener {
            mcalendar.add(Calendar.MONTH, 1)
            getAttendance()
        }
        // Seven columns, one per weekday, so the 42 days built by updateCalendar fill exactly six
        // rows.
        recyclerViewCalendar.layoutManager = GridLayoutManager(this, 7)
        recyclerViewRemarks.layoutManager = LinearLayoutManager(this)

        // Both requests start at once, so the first attendance request uses the id from the
        // intent, not one chosen after the children arrive.
        getParentChildren()
        getAttendance()
    }

    /**
     * Makes this student current for later attendance requests and fills the header name and
     * photo; the placeholder shows while the photo loads.
     */
    private fun showStudent(student: StudentModel) {
        selected_student_id = student.id
        textViewName.text = SMSUtils.CapitaliseFirst(student.student_name)
        Glide.with(this).load(APIClient.BASE_URL + student.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(imageViewStudent)
    }

    private fun showPopupList() {
        val customView = layoutInflater.inflate(R.layout.popup_list_layout, null)
        // The last argument makes the popup focusable, so it takes key events such as Back while
        // it is shown.
        val popupWindow = PopupWindow(customView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        customView.recyclerView.layoutManager = LinearLayoutManager(this)
        customView.recyclerView.adapter = StudentAdapter(childrenList, object : OnStudentListClickListener {
            override fun onListClick(item: StudentModel) {
                // Dismisses first, then switches the header and attendance to the chosen child for
                // the month already on screen.
                popupWindow.dismiss()
                showStudent(item)
                getAttendance()
            }
        })
        popupWindow.showAsDropDown(imageViewStudent)
    }

    private fun getParentChildren() {
        // Uses the cache client, while getAttendance uses the plain client.
        val apiService = APIClient.getInstance()!!.getCacheClient(this)!!.create(APIInterface::class.java)
        apiService.children.enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.ParentStudentListResult>,
                response: Response<APIInterface.Model.ParentStudentListResult>
            ) {
                // An empty list leaves childrenList and the header unchanged.
                if (response.isSuccessful && response.body()!!.data.isNotEmpty()) {
                    childrenList = response.body()!!.data
                    showStudent(SMSUtils.findSelectedStudent(childrenList, selected_student_id))
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
                // No message is shown for this failure.
                call.cancel()
            }
        })
    }

    private fun getAttendance() {
        // The label is set before the request, so it changes even if the request fails;
        // Locale.ENGLISH keeps English month names on any device locale.
        textViewMonth.text = SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(mcalendar.time)
        progressBar.visibility = View.VISIBLE
        val apiInterface = APIClient.getClient(this)!!.create(APIInterface::class.java)
        // Calendar.MONTH counts from 0, so adding 1 sends a value from 1 to 12.
        apiInterface.getStudentAttendance(selected_student_id, mcalendar[Calendar.MONTH] + 1, mcalendar[Calendar.YEAR])
            .enqueue(object : Callback<APIInterface.Model.StudentAttendanceResult> {
                override fun onFailure(call: Call<APIInterface.Model.StudentAttendanceResult>, t: Throwable) {
                    progressBar.visibility = View.GONE
                    call.cancel()
                    Toasty.error(this@AttendanceViewActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }

                override fun onResponse(
                    call: Call<APIInterface.Model.StudentAttendanceResult>,
                    response: Response<APIInterface.Model.StudentAttendanceResult>
                ) {
                    // The spinner is hidden in both callbacks, so neither a failure nor a non-2xx
                    // reply leaves it showing.
                    progressBar.visibility = View.GONE
                    if (response.isSuccessful) updateCalendar(response.body()!!)
                    else Toasty.error(this@AttendanceViewActivity, "Server Error !", Toast.LENGTH_SHORT, true).show()
                }
            })
    }

    /** Six weeks from the Sunday on or before the 1st, the month's records by date (yyyy-MM-dd), and its remarks. */
    private fun updateCalendar(result: APIInterface.Model.StudentAttendanceResult) {
        // Keyed by attendance_date; if two records share a date, the later one in the list wins.
        val attendanceList = HashMap<String, AttendanceResultModel>()
        for (item in result.data) attendanceList[item.attendance_date] = item
        val days = ArrayList<Date>()
        // A clone, so building the grid never moves the month being shown.
        val day = mcalendar.clone() as Calendar
        day.set(Calendar.DAY_OF_MONTH, 1)
        // Steps back to the Sunday on or before the 1st. Sunday is 1, so a 1st on a Wednesday (4)
        // moves by 1 - 4 = -3 days, and a 1st on a Sunday moves by 0.
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day[Calendar.DAY_OF_WEEK])
        // 42 = 6 weeks × 7 days covers any month: a 31-day month starting on a Saturday needs 6 +
        // 31 = 37 cells.
        while (days.size < 42) {
            days.add(day.time)
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        recyclerViewCalendar.adapter = CalendarAdapter(days, mcalendar, attendanceList, object : OnListClickListener {
            override fun onListClick(date: String, item: AttendanceResultModel?) {
                // A day without a record opens no dialog.
                if (item == null) return
                AlertDialog.Builder(this@AttendanceViewActivity)
                    .setTitle(SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", date))
                    .setMessage(if (item.remarks.isNullOrEmpty()) item.attendance_type else item.attendance_type + "\n" + item.remarks)
                    .setPositiveButton(android.R.string.ok, AttendanceViewActivityUpdateCalendarOnListClickClosure1x1)
                    .show()
            }
        })
        recyclerViewRemarks.adapter = RemarksAdapter(result.remarks)
    }

    /**
     * Implemented here for CalendarAdapter; item may be null, and the handler then does nothing.
     */
    interface OnListClickListener {
        fun onListClick(date: String, item: AttendanceResultModel?)
    }

    /**
     * Subtype of the Feeds adapter's listener, implemented inline for the popup's student list.
     */
    interface OnStudentListClickListener : ChildClickListener
}
