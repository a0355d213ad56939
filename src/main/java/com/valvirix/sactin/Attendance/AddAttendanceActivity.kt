/*
 * Loads attendance types and classes for the screen, then fetches the student list for the chosen
 * class, division and date and lets each student be given a type and a remark before saving. The
 * attendance types request fills the type list, the holiday and present types and the counts
 * adapter, which the student list later depends on. setStudentList turns server records into
 * per-student selections, picks save or update mode and wires computeCount to keep the counts and
 * mark-all box in step. saveAttendance posts every student's type and remark, then reloads the
 * list.
 */
package com.valvirix.sactin.Attendance

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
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

import es.dmoral.toasty.Toasty

import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

import kotlinx.android.synthetic.main.activity_add_attendance.*
import kotlinx.android.synthetic.main.dialog_add_remark.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddAttendanceActivity : AppCompatActivity() {

    /**
     * Null until a student list response succeeds, and reset to null on reset or on a failed load;
     * most methods below dereference it with !!.
     */
    var studentList: ArrayList<StudentModel>? = null
    /**
     * After a successful types response this holds every type except the holiday one, so its
     * indices are the selected_position values used by computeCount.
     */
    var attendanceTypes = ArrayList<AttendanceTypeModel>()
    /**
     * Spinner position p maps to index p - 1 here, so position 0 has no entry in this list.
     */
    lateinit var classes: List<ClassModel>
    lateinit var divisions: List<DivisionModel>
    /**
     * Day-month-year joined by dashes with no zero padding on single-digit day or month; converted
     * to MM/dd/yyyy before each API call.
     */
    lateinit var date: String
    var allPresent = true
    lateinit var student_list_adapter: AttendanceStudentsAdapter
    /**
     * Taken out of attendanceTypes, so it is never counted; used only to detect and write a
     * holiday day.
     */
    var holiday_attendanvce_type: AttendanceTypeModel?=null
    var present_attendance_type: AttendanceTypeModel?=null
    lateinit var attendance_type_adapter: AttendanceTypesAdapter
    /**
     * True when at least one loaded student already had a record for the date; it switches saving
     * to keying by attendance id.
     */
    var isAlreadyMarked = false
    var isHoliday = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_attendance)

        appCompatCheckBoxMarkAll.isChecked = true
        // Only a check that arrives while allPresent is false re-marks everyone present; any other
        // change, including a check while allPresent is already true, leaves the students alone
        // and clears allPresent. computeCount sets isChecked itself, which also runs this
        // listener.
        appCompatCheckBoxMarkAll.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked && !allPresent){
                allPresent = true
                setAllPresent()
                student_list_adapter.notifyDataSetChanged()
            }else
                allPresent = false
        }

        imageViewBack.setOnClickListener {
            onBackPressed()
        }

        lateinit var decoration : DividerItemDecoration
        recyclerViewAttendanceTypeCounts.setNestedScrollingEnabled(false)
        recyclerViewStudentList.setNestedScrollingEnabled(false)
        decoration= DividerItemDecoration(this,DividerItemDecoration.VERTICAL)
        decoration.setDrawable(this.getResources().getDrawable(R.drawable.table_divider))
        recyclerViewStudentList.addItemDecoration(decoration)

        // Hides the data views and holiday switch until the requests below fill them in.
        resetAllValues()

        buttonRetry.setOnClickListener {
            // Retry clears state first so stale students and the marked-already banner do not stay
            // visible while the reloads run.
            resetAllValues()
            getAttendanceTypes()
            getClasses()
        }

        buttonSaveAttendance.setOnClickListener(AddAttendanceActivityOnCreateClosure4(this))

        // Sets date before any request, since getStudentList and saveAttendance read it.
        setDate()

        // Both requests are queued together and may finish in either order; setStudentList leaves
        // the screen if the types it needs have not arrived.
        getAttendanceTypes()
        getClasses()
    }

    private fun setDate() {
        val calendar = Calendar.getInstance()
        val year = AtomicReference<Int?>(calendar.get(Calendar.YEAR))
        // Calendar.MONTH is zero-based, so 1 is added to get the month number used in the date
        // string.
        val month = AtomicReference<Int?>(calendar.get(Calendar.MONTH)+1)
        val day = AtomicReference<Int?>(calendar.get(Calendar.DAY_OF_MONTH))
        date = day.get().toString()+"-"+month.get().toString()+"-"+year.get().toString()
        textViewDate.text = SMSUtils.changeDateFormat("dd-MM-yyyy","dd MMM,",date)
        textViewYear.text = year.get().toString()
        // The year, day and month holders and the calendar are handed to the date click handler
        // together.
        layoutDate.setOnClickListener(AddAttendanceActivitySetDateClosure(this, year, day, month, calendar))
    }

    internal fun resetAllValues(){
        layout_no_network.visibility = View.GONE
        recyclerViewAttendanceTypeCounts.visibility = View.GONE
        layout_markall.visibility = View.INVISIBLE
        switchHoliday.isEnabled = false
        buttonSaveAttendance.visibility = View.GONE
        textViewNoData.visibility = View.GONE
        layout_holiday.visibility = View.GONE
        textViewMarkedAlready.visibility = View.GONE
        isHoliday = false
        isAlreadyMarked = false
        studentList = null
        recyclerViewStudentList.adapter = null
        // The listener is removed before unchecking so the reset does not run the toggle below,
        // then reattached.
        switchHoliday.setOnCheckedChangeListener(null)
        switchHoliday.isChecked = false
        // Checking swaps the student and count lists for the holiday panel; unchecking brings them
        // back.
        switchHoliday.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                layout_holiday.visibility = View.VISIBLE
                recyclerViewAttendanceTypeCounts.visibility = View.GONE
                recyclerViewStudentList.visibility = View.GONE
                layout_markall.visibility = View.INVISIBLE
            }
            else{
                layout_holiday.visibility = View.GONE
                recyclerViewAttendanceTypeCounts.visibility = View.VISIBLE
                recyclerViewStudentList.visibility = View.VISIBLE
                layout_markall.visibility = View.VISIBLE
            }
        }

    }

    /**
     * Opens a remark editor prefilled with the student's current remark, with the keyboard shown;
     * Add writes the text into the model and refreshes only that row, and nothing is sent until
     * the attendance is saved.
     */
    fun showRemarkDialog(student : StudentModel, adapter_position : Int){
        val itemView = LayoutInflater.from(this).inflate(R.layout.dialog_add_remark,null)
        val dialog = AlertDialog.Builder(this).setView(itemView).show()
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        itemView.editTextRemark.setText(student.remark)
        itemView.buttonAdd.setOnClickListener {
            val remark = itemView.editTextRemark.text.toString()
            student.remark = remark
            student_list_adapter.notifyItemChanged(adapter_position)
            dialog.dismiss()
        }
    }

    /**
     * Delegates to getStudentList with no other work.
     */
    internal fun getStudentList_2() = getStudentList()

    internal fun getStudentList(){
        // Subtracting 1 skips the spinner's first position; both spinners must be past it or the
        // index is -1.
        val class_id = classes.get(appCompatSpinnerClass.selectedItemPosition-1).class_id
        val division_id = divisions.get(appCompatSpinnerDivision.selectedItemPosition-1).division_id
        val date = SMSUtils.changeDateFormat("dd-MM-yyyy","MM/dd/yyyy",date)
        progressBar.visibility = View.VISIBLE
        val apiInterface = APIClient.getClient(this)!!.create(APIInterface::class.java)
        apiInterface.getAttendanceList(true,class_id,division_id,date).enqueue(object : Callback<APIInterface.Model.AttendanceStudentsResult>{
            override fun onFailure(call: Call<APIInterface.Model.AttendanceStudentsResult>, t: Throwable) {
                progressBar.visibility = View.GONE
                call.cancel()
                // A network failure only shows a toast; unlike the types request it does not show
                // the retry layout.
                Toasty.error(this@AddAttendanceActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }

            override fun onResponse(
                call: Call<APIInterface.Model.AttendanceStudentsResult>,
                response: Response<APIInterface.Model.AttendanceStudentsResult>
            ) {
                progressBar.visibility = View.GONE
                if(response.isSuccessful){
                    // The save, mark-all and holiday controls are enabled only once a list has
                    // loaded.
                    studentList = response.body()!!.data
                    recyclerViewAttendanceTypeCounts.visibility = View.VISIBLE
                    recyclerViewStudentList.visibility = View.VISIBLE
                    buttonSaveAttendance.visibility = View.VISIBLE
                    layout_markall.visibility = View.VISIBLE
                    switchHoliday.isEnabled = true
                    setStudentList()
                }
                else{
                    // Only code 500 gets its own toast; every unsuccessful response clears the
                    // list and shows the no-data text.
                    if(response.code()==500){
                        Toasty.error(this@AddAttendanceActivity, "Server Error !", Toast.LENGTH_SHORT, true).show()
                    }
                    studentList = null
                    recyclerViewStudentList.adapter = null
                    textViewNoData.visibility = View.VISIBLE
                }
            }

        })
    }

    /**
     * Builds each student's selection from the first server record, or from the present type when
     * there is none, then picks update or save mode. For example, with 30 students and none
     * marked, all become present and the button reads Save Attendance; if any marked student holds
     * the holiday type, the switch is turned on and the holiday panel shown.
     */
    fun setStudentList(){
        var markedCount = 0
        isAlreadyMarked = false
        isHoliday = false
        studentList!!.let {
            for(student in it){
                if(student.attendances.size!=0){
                    markedCount++
                    student.attendanceType = student.attendances.get(0).types
                    if(student.attendances.get(0).remarks.isNullOrEmpty()){
                        student.remark = ""
                    }
                    else{
                        student.remark = student.attendances.get(0).remarks
                    }
                    // The holiday type comes from the types response; if it is still missing the
                    // screen is closed instead of continuing.
                    if(holiday_attendanvce_type==null)
                        return onBackPressed()
                    if(student.attendanceType.id == holiday_attendanvce_type!!.id){
                        isHoliday = true
                    }
                    else{
                        // The position of the type within attendanceTypes is stored so
                        // computeCount and the adapter can index by it.
                        val type = attendanceTypes.firstOrNull { it.id == student.attendanceType.id }
                        student.attendanceType.selected_position = attendanceTypes.indexOfFirst { it.id == type?.id  }
                    }
                }
                else{
                    // A student with no record needs the present type as default; without it the
                    // screen is closed.
                    if(present_attendance_type==null)
                        return onBackPressed()
                    student.attendanceType = present_attendance_type!!
                    student.remark = ""
                }
            }
        }
        if(markedCount>0){
            isAlreadyMarked = true
            buttonSaveAttendance.text = "Update Attendance"
            textViewMarkedAlready.visibility = View.VISIBLE
            if(isHoliday){
                // Setting the switch here also runs its listener, which repeats the same
                // visibility changes.
                switchHoliday.isChecked = true
                layout_holiday.visibility = View.VISIBLE
                recyclerViewAttendanceTypeCounts.visibility = View.GONE
                recyclerViewStudentList.visibility = View.GONE
                layout_markall.visibility = View.INVISIBLE
            }
            else{
                switchHoliday.isChecked = false
                layout_holiday.visibility = View.GONE
                recyclerViewAttendanceTypeCounts.visibility = View.VISIBLE
                recyclerViewStudentList.visibility = View.VISIBLE
                layout_markall.visibility = View.VISIBLE

            }

        }
        else{
            setAllPresent()
            buttonSaveAttendance.text = "Save Attendance"
            textViewMarkedAlready.visibility = View.GONE
            studentList!!.let {
                for(student in it){
                    student.remark = ""
                }
            }
        }
        // The adapter is rebuilt on every load; type changes recount totals and remark taps open
        // the remark dialog.
        student_list_adapter = AttendanceStudentsAdapter(
            studentList!!, attendanceTypes,
            object : OnListClickListener {
                override fun onListClick(item: StudentModel) {
                    Log.d("clicked", "clicked")
                }

                override fun onAttendanceTypeChanged(item: AttendanceTypeModel) {
                    computeCount()
                }

                override fun onRemarkClick(item: StudentModel, adapter_position: Int) {
                    showRemarkDialog(item,adapter_position)
                }

            }
        )
        recyclerViewStudentList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerViewStudentList.adapter = student_list_adapter
        computeCount()
    }

    /**
     * Zeroes every type's total, then adds one per student at that student's selected_position.
     * For example, with 20 students of whom 18 are present, the present total is 18, not 20, so
     * the mark-all box is unchecked. It needs the counts adapter from showAttendanceTypes and a
     * present type in the list.
     */
    fun computeCount(){
        attendanceTypes.forEach {
            it.total_count = 0
        }
        studentList!!.let {
            it.forEach {
                attendanceTypes[it.attendanceType.selected_position].total_count++
            }
        }
        val present_type = attendanceTypes.firstOrNull{ it.attendance_type_code=="P" }
        appCompatCheckBoxMarkAll.isChecked = present_type!!.total_count==studentList!!.size
        attendance_type_adapter.notifyDataSetChanged()
    }

    /**
     * Every student gets the same present-type instance, whose selected_position was set when the
     * types loaded, so all are counted under the present row.
     */
    fun setAllPresent(){
        studentList!!.let {
            for(student in it){
                student.attendanceType = present_attendance_type!!
            }
        }
    }

    /**
     * Used only on save when the holiday switch is on; the students' own types are overwritten
     * before the parameters are built.
     */
    fun setAllHoliday(){
        studentList?.let {
            if(it.isNotEmpty()){
                for(student in it){
                    student.attendanceType = holiday_attendanvce_type!!
                }
            }
        }
    }

    /**
     * Called after the types response whether or not it succeeded, so computeCount always has an
     * adapter to refresh once this has run.
     */
    fun showAttendanceTypes(){
        recyclerViewAttendanceTypeCounts.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        attendance_type_adapter = AttendanceTypesAdapter(attendanceTypes)
        recyclerViewAttendanceTypeCounts.adapter = attendance_type_adapter
    }

    private fun getAttendanceTypes() {
        progressBar.visibility = View.VISIBLE
        val apiInterface = APIClient.getClient(this)!!.create(APIInterface::class.java)
        apiInterface.getAttendanceType().enqueue(object : Callback<APIInterface.Model.AttendanceTypeResult>{
            override fun onFailure(call: Call<APIInterface.Model.AttendanceTypeResult>, t: Throwable) {
                progressBar.visibility = View.GONE
                call.cancel()
                layout_no_network.visibility = View.VISIBLE
            }

            override fun onResponse(
                call: Call<APIInterface.Model.AttendanceTypeResult>,
                response: Response<APIInterface.Model.AttendanceTypeResult>
            ) {
                progressBar.visibility = View.GONE
                if(response.isSuccessful){
                    // The holiday type is found and removed before the present type's index is
                    // taken, so that index matches the list the adapter shows.
                    attendanceTypes = response.body()!!.data
                    holiday_attendanvce_type = attendanceTypes.firstOrNull{
                        it.attendance_type_code=="H"
                    }
                    attendanceTypes.remove(holiday_attendanvce_type)
                    present_attendance_type = attendanceTypes.firstOrNull {
                        it.attendance_type_code=="P"
                    }
                    // Fails with !! if the server returns no type with code P.
                    present_attendance_type!!.selected_position = attendanceTypes.indexOf(present_attendance_type!!)
                }
                showAttendanceTypes()
            }

        })
    }

    /**
     * Disables the save button until the request returns, so a second tap cannot send a duplicate
     * while one is pending.
     */
    internal fun saveAttendance(){
        buttonSaveAttendance.isEnabled = false
        progressBar.visibility = View.VISIBLE

        var add = false
        val attendanceParams = HashMap<String,String>()

        // With the holiday switch on, every student is posted with the holiday type whatever was
        // selected in the list.
        if(switchHoliday.isChecked){
            setAllHoliday()
        }

        // existing records are keyed by attendance id, new ones by student id (which also replaces a student's record of the day)
        if(isAlreadyMarked && studentList!!.all { it.attendances.isNotEmpty() }){
            add = true
            for(student in studentList!!){
                val attendanceId = student.attendances[0].id
                attendanceParams["student[${attendanceId}][type]"] = student.attendanceType.id.toString()
                attendanceParams["student[${attendanceId}][remarks]"] = student.remark
            }
        }
        else{
            for(student in studentList!!){
                val studentId = student.id
                attendanceParams["student[${studentId}][type]"] = student.attendanceType.id.toString()
                attendanceParams["student[${studentId}][remarks]"] = student.remark
            }
        }
        val date = SMSUtils.changeDateFormat("dd-MM-yyyy","MM/dd/yyyy",date)
        val apiClient = APIClient.getClient(this)!!.create(APIInterface::class.java)
        // The date is sent in MM/dd/yyyy form, with add set only when every student already had a
        // record.
        apiClient.createAttendance(date,add,false,attendanceParams).enqueue(object: Callback<APIInterface.Model.CreateAttendanceResult>{
            override fun onFailure(call: Call<APIInterface.Model.CreateAttendanceResult>, t: Throwable) {
                buttonSaveAttendance.isEnabled = true
                progressBar.visibility = View.GONE
                call.cancel()
                Toasty.error(this@AddAttendanceActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }

            override fun onResponse(
                call: Call<APIInterface.Model.CreateAttendanceResult>,
                response: Response<APIInterface.Model.CreateAttendanceResult>
            ) {
                buttonSaveAttendance.isEnabled = true
                progressBar.visibility = View.GONE
                // The list is reloaded after any response so the screen shows what the server now
                // holds; any unsuccessful response is reported as already added.
                getStudentList()
                if(response.isSuccessful){
                    Toasty.success(this@AddAttendanceActivity, response.body()!!.message, Toast.LENGTH_SHORT, true).show()
                }
                else{
                    Toasty.warning(this@AddAttendanceActivity, "Already Added", Toast.LENGTH_SHORT, true).show()
                }
            }

        })
    }

    /**
     * The spinner data is filled in by the callback object; the progress bar is shown until it
     * responds.
     */
    private fun getClasses() {
        progressBar.visibility = View.VISIBLE
        val apiInterface = APIClient.getClient(this)!!.create(APIInterface::class.java)
        apiInterface.getClasses().enqueue(AddAttendanceActivityGetClassesClosure(this))
    }

    /**
     * Loads the divisions of the given class id through its own callback object, showing progress
     * meanwhile.
     */
    internal fun getDivisions(classid: Int) {
        progressBar.visibility = View.VISIBLE
        val apiInterface = APIClient.getClient(this)!!.create(APIInterface::class.java)
        apiInterface.getDivisions(classid).enqueue(AddAttendanceActivityGetDivisionsClosure(this))
    }
    /**
     * Row events from the student adapter; setStudentList supplies the handlers that log, recount
     * and open the remark dialog.
     */
    interface OnListClickListener {
        fun onListClick(item: StudentModel)
        fun onAttendanceTypeChanged(item: AttendanceTypeModel)
        fun onRemarkClick(item: StudentModel, adapter_position: Int)
    }

}
