/*
 * Drives the attendance screens under Robolectric against the SchoolServer that BackendTest
 * starts. A teacher marks, looks up and corrects a day for class V division A, and a parent reads
 * a child's month on the calendar. The helpers chain into paths: addScreen reaches the marking
 * screen, chooseVA picks both spinners once they are loaded, and row, setType and counts read or
 * change the student list. save confirms and waits for the toast, and stored reads what the server
 * kept. marked seeds a day through the app's own API before any screen opens. Every view read
 * comes after settle or waitFor, because layout and Retrofit callbacks run only when the main
 * looper is advanced.
 */
package com.valvirix.sactin

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Attendance.AddAttendanceActivity
import com.valvirix.sactin.Attendance.AttendanceViewActivity
import com.valvirix.sactin.Attendance.SearchAttendanceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AttendanceTest : BackendTest() {

    /**
     * Formats the current date with the English locale, so month names such as those in "MMMM
     * yyyy" match the text the screens show.
     */
    private fun today(pattern: String) = SimpleDateFormat(pattern, Locale.ENGLISH).format(Date())

    /** Runs the main looper, its frames (layout, spinner selections) included. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * nextStartedActivity hands out each started intent only once, so call this once for each
     * screen that from opens.
     */
    private fun <T : Activity> started(from: Activity, screen: Class<T>) = start(shadowOf(from).nextStartedActivity, screen)

    /** The teacher's way to the marking screen: the hub, the look-up screen, its add button. */
    private fun addScreen(): AddAttendanceActivity {
        // Role 2 with this mobile reaches the hub as the teacher; the hub's "Attendance" entry
        // must open the look-up screen, or start fails the test.
        val search = start(openFromHub("9000000002", 2, "Attendance"), SearchAttendanceActivity::class.java)
        search.findViewById<View>(R.id.fabAdd).performClick()
        return started(search, AddAttendanceActivity::class.java)
    }

    /** Chooses class V and division A, as the spinners offer them once loaded. */
    private fun chooseVA(screen: Activity) {
        // Class comes before division in this list because the division spinner is filled only
        // after a class is chosen.
        for (id in listOf(R.id.appCompatSpinnerClass, R.id.appCompatSpinnerDivision)) {
            val spinner = screen.findViewById<AdapterView<*>>(id)
            // A count above one means the spinner holds at least one entry past position 0, and
            // the hidden progress bar means its request has answered.
            waitFor { spinner.adapter?.count ?: 0 > 1 && screen.findViewById<View>(R.id.progressBar).visibility == View.GONE }
            // Position 1 is the first entry after position 0, which gives V and then A in these
            // tests; settle runs the selection listener that loads the next spinner or the student
            // list.
            spinner.setSelection(1)
            settle()
        }
    }

    private fun row(screen: Activity, position: Int): View {
        settle()
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so settle
        // lays the list out first, and !! fails the test if the row is still missing.
        return screen.findViewById<RecyclerView>(R.id.recyclerViewStudentList).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun setType(screen: Activity, position: Int, type: Int) {
        // In these tests, spinner position 1 shows Absent and is saved as type id 2, and position
        // 2 is saved as type id 3.
        row(screen, position).findViewById<AdapterView<*>>(R.id.appCompatSpinnerType).setSelection(type)
        settle()
    }

    private fun counts(screen: Activity): List<String> {
        settle()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerViewAttendanceTypeCounts)
        // Each count row becomes "label count", for example "Present 2", so one list equality
        // checks both order and numbers.
        return (0 until list.adapter!!.itemCount).map {
            val item = list.findViewHolderForAdapterPosition(it)!!.itemView
            item.findViewById<TextView>(R.id.textViewAttendanceType).text.toString() + " " + item.findViewById<TextView>(R.id.textViewTypeCount).text
        }
    }

    /**
     * This is the question for a day that has no record yet; a marked day asks "Do you want to
     * Update attendance …" instead.
     */
    private fun create() = "Create attendance for V A on ${today("d-M-yyyy")}?"

    /** Saves, yes to the confirmation that asks [question], until the stand-in's answer [toast] shows. */
    private fun save(add: Activity, question: String, toast: String) {
        add.findViewById<View>(R.id.buttonSaveAttendance).performClick()
        // The cast to the androidx AlertDialog fits the marking screen; the look-up screen's
        // confirmation is an android.app.AlertDialog, so this helper is used only on the marking
        // screen.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(question, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The toast appears only after the save request's reply callback has run, so stored() read
        // after this sees the new rows.
        waitFor { ShadowToast.getTextOfLatestToast() == toast }
    }

    /** What the stand-in keeps: "student type remark" a record. */
    private fun stored() = server.table("attendance").map { it.asJsonObject }.map {
        "${it["fk_int_student_id"]} ${it["fk_int_attendence_type_id"]} ${it["text_remarks"].asString}"
    }

    /** Today's attendance saved through the app's API as teacher Mary: student id to type id and remark. */
    private fun marked(vararg students: Pair<Int, Pair<Int, String>>) {
        // Signs in first, so the API client built below has the teacher's session.
        signIn("9000000002", 2)
        val map = HashMap<String, String>()
        for ((id, mark) in students) {
            // Form fields are keyed per student id; for example 11 to (2 to "Fever") gives
            // student[11][type]=2 and student[11][remarks]=Fever.
            map["student[$id][type]"] = mark.first.toString()
            map["student[$id][remarks]"] = mark.second
        }
        val api = APIClient.getClient(RuntimeEnvironment.getApplication())!!.create(APIInterface::class.java)
        // The request takes the date as MM/dd/yyyy, unlike the screens' d-M-yyyy. execute() runs
        // synchronously on the test thread, so the record exists before any screen is built.
        assertTrue(api.createAttendance(today("MM/dd/yyyy"), false, false, map).execute().isSuccessful)
    }

    /** Mary's look-up of V A today, from the hub, once the day is marked as [students] says. */
    private fun lookUp(vararg students: Pair<Int, Pair<Int, String>>): SearchAttendanceActivity {
        // Seeding comes before the screen opens, so the look-up's first load already sees the day
        // as marked.
        marked(*students)
        val search = start(openFromHub("9000000002", 2, "Attendance"), SearchAttendanceActivity::class.java)
        chooseVA(search)
        // V A holds two students in these tests, so a count of two means the list has loaded.
        waitFor { search.findViewById<RecyclerView>(R.id.recyclerViewStudentList).adapter?.itemCount == 2 }
        return search
    }

    @Test
    fun teacherMarksADaysAttendance() {
        val add = addScreen()
        val save = add.findViewById<TextView>(R.id.buttonSaveAttendance)
        // The class spinner is loaded once it holds three entries.
        waitFor { add.findViewById<AdapterView<*>>(R.id.appCompatSpinnerClass).adapter?.count == 3 }
        assertEquals(View.GONE, save.visibility) // nothing to save before a class and a division are chosen
        chooseVA(add)
        waitFor { save.visibility == View.VISIBLE }
        assertEquals("Save Attendance", save.text.toString())
        assertEquals(View.GONE, add.findViewById<View>(R.id.textViewMarkedAlready).visibility)
        // Every student starts as Present, so with two students Present holds both and every other
        // type holds zero.
        assertEquals(listOf("Present 2", "Absent 0", "Half Day 0", "Late with Excuse 0", "Late 0"), counts(add))

        // Marking the first student Absent moves one count from Present to Absent.
        setType(add, 0, 1)
        assertEquals(listOf("Present 1", "Absent 1"), counts(add).take(2))
        val markAll = add.findViewById<android.widget.CheckBox>(R.id.appCompatCheckBoxMarkAll)
        assertEquals(false, markAll.isChecked)
        // Mark all returns every row to Present, which undoes the Absent set just above.
        markAll.performClick()
        assertEquals(listOf("Present 2", "Absent 0"), counts(add).take(2))

        // The first student is set to Absent again before the remark is added, so the saved record
        // holds both.
        setType(add, 0, 1)
        row(add, 0).findViewById<View>(R.id.imageViewRemark).performClick()
        val remark = ShadowDialog.getLatestDialog()
        remark.findViewById<TextView>(R.id.editTextRemark).text = "Fever"
        remark.findViewById<View>(R.id.buttonAdd).performClick()
        save(add, create(), "Attendance saved successfully")
        // Rows come in the server's table order: student 11 with type 2 and "Fever", then student
        // 13 with type 1 and an empty remark.
        assertEquals(listOf("11 2 Fever", "13 1 "), stored())
        // After saving, the screen reloads the day as marked, so the button switches to "Update
        // Attendance".
        waitFor { add.findViewById<View>(R.id.textViewMarkedAlready).visibility == View.VISIBLE }
        assertEquals("Update Attendance", save.text.toString())
    }

    @Test
    fun teacherLooksUpADayAndCorrectsIt() {
        // Seeds student 11 as type 2 with "Fever" and student 13 as type 1, then opens the look-up
        // for V A.
        val search = lookUp(11 to (2 to "Fever"), 13 to (1 to ""))
        assertEquals("rahul joseph", row(search, 0).findViewById<TextView>(R.id.textViewTitle).text.toString())

        search.findViewById<View>(R.id.fabAdd).performClick()
        val add = started(search, AddAttendanceActivity::class.java)
        chooseVA(add)
        waitFor { add.findViewById<View>(R.id.textViewMarkedAlready).visibility == View.VISIBLE }
        // The stored type 2 comes back as spinner position 1 on the first row, which shows that
        // positions and type ids are one apart.
        assertEquals(1, row(add, 0).findViewById<AdapterView<*>>(R.id.appCompatSpinnerType).selectedItemPosition)
        assertEquals(listOf("Present 1", "Absent 1"), counts(add).take(2))

        // Position 2 saves as type id 3, and the existing "Fever" remark is carried over
        // unchanged.
        setType(add, 0, 2)
        // A marked day asks the update question and answers with the update toast.
        save(add, "Do you want to Update attendance for V A on ${today("d-M-yyyy")}?", "Attendance updated successfully")
        assertEquals(listOf("11 3 Fever", "13 1 "), stored())
    }

    @Test
    fun teacherUpdatesADayFromTheLookUp() {
        val search = lookUp(11 to (2 to "Fever"), 13 to (5 to ""))
        // Types 2 and 5 show as "Absent" and "Late" on the look-up rows.
        assertEquals(listOf("Absent", "Late"), (0..1).map { row(search, it).findViewById<TextView>(R.id.textViewAttendanceType).text.toString() })
        // The look-up's counts end with a Holiday entry; the marking screen's five counts at the
        // start of the first test have none.
        assertEquals(listOf("Present 0", "Absent 1", "Half Day 0", "Late with Excuse 0", "Late 1", "Holiday 0"), counts(search))

        row(search, 0).findViewById<View>(R.id.imageViewRemark).performClick()
        val remark = ShadowDialog.getLatestDialog()
        remark.findViewById<TextView>(R.id.editTextRemark).text = "Fever, sent home"
        remark.findViewById<View>(R.id.buttonAdd).performClick()
        // The look-up saves through its own update button with a framework AlertDialog, and its
        // toast says "saved" even for a day that is already marked.
        search.findViewById<View>(R.id.buttonUpdateAttendance).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Attendance saved successfully" }
        // The new remark replaces the old one, and both types stay as seeded.
        assertEquals(listOf("11 2 Fever, sent home", "13 5 "), stored())
    }

    @Test
    fun parentSeesAChildsMonthOnTheCalendar() {
        // Student 11 is absent with a remark, and student 12, the parent's second child, is
        // present.
        marked(11 to (2 to "Fever"), 12 to (1 to ""))
        // Role 3 opens the hub as the parent; openFromHub's default child tab 0 selects the first
        // child.
        val view = start(openFromHub("9000000001", 3, "Attendance"), AttendanceViewActivity::class.java)
        val calendar = view.findViewById<RecyclerView>(R.id.recyclerViewCalendar)
        waitFor { calendar.adapter != null && view.findViewById<TextView>(R.id.textViewName).text.isNotEmpty() }
        assertEquals("Rahul joseph", view.findViewById<TextView>(R.id.textViewName).text.toString())
        assertEquals(today("MMMM yyyy"), view.findViewById<TextView>(R.id.textViewMonth).text.toString())
        settle()
        // Each day cell is tagged with its date as yyyy-MM-dd, which lets the test find today's
        // cell.
        val day = calendar.findViewWithTag<View>(today("yyyy-MM-dd"))
        val mark = day.findViewById<android.widget.ImageView>(R.id.circleImageViewSave).drawable as ColorDrawable
        // An absent day is filled with the red_absent color, and the remark icon shows on that
        // cell.
        assertEquals(ContextCompat.getColor(view, R.color.red_absent), mark.color)
        assertEquals(View.VISIBLE, day.findViewById<View>(R.id.imageViewRemark).visibility)
        val remarks = view.findViewById<RecyclerView>(R.id.recyclerViewRemarks)
        // The month's remark list holds only today's "Fever"; the day without a remark adds no
        // entry.
        assertEquals(1, remarks.adapter!!.itemCount)
        val remark = remarks.findViewHolderForAdapterPosition(0)!!.itemView
        // The remark row shows the two-digit day, for example "05 Fever".
        assertEquals(today("dd") + " Fever", remark.findViewById<TextView>(R.id.textViewDay).text.toString() + " " +
            remark.findViewById<TextView>(R.id.textViewRemarks).text)

        day.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Tapping the day shows the type name and the remark on two lines.
        assertEquals("Absent\nFever", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        view.findViewById<View>(R.id.imageViewPrevious).performClick()
        // The previous month is fetched anew, and nothing is marked there, so its remark list is
        // empty.
        waitFor { view.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertEquals(0, remarks.adapter!!.itemCount)
    }

    @Test
    fun parentSwitchesChildOnTheCalendar() {
        // Only the second child, student 12, is marked present today.
        marked(12 to (1 to ""))
        val view = start(openFromHub("9000000001", 3, "Attendance"), AttendanceViewActivity::class.java)
        val name = view.findViewById<TextView>(R.id.textViewName)
        waitFor { name.text.isNotEmpty() }
        view.findViewById<View>(R.id.imageViewStudent).performClick()
        settle()
        // The child picker opens as a popup whose content view is the list; position 1 is the
        // second child.
        val children = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        children.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { view.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        settle()
        assertEquals("Riya joseph", name.text.toString())
        val mark = view.findViewById<RecyclerView>(R.id.recyclerViewCalendar).findViewWithTag<View>(today("yyyy-MM-dd"))
            .findViewById<android.widget.ImageView>(R.id.circleImageViewSave).drawable as ColorDrawable
        // Present days are filled with the green_present color.
        assertEquals(ContextCompat.getColor(view, R.color.green_present), mark.color)
    }

    @Test
    fun aHolidayMarksEveryStudentAndShowsOnReload() {
        val add = addScreen()
        chooseVA(add)
        val holiday = add.findViewById<android.widget.CompoundButton>(R.id.switchHoliday)
        // The holiday switch is enabled only after the student list has loaded.
        waitFor { holiday.isEnabled }
        holiday.performClick()
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.layout_holiday).visibility)
        save(add, create(), "Attendance saved successfully")
        // A holiday stores type 6 with an empty remark for every student in the division.
        assertEquals(listOf("11 6 ", "13 6 "), stored())
        waitFor { add.findViewById<View>(R.id.textViewMarkedAlready).visibility == View.VISIBLE }
        assertTrue(holiday.isChecked)
        // On reload, a marked holiday hides the student list and leaves the switch checked.
        assertEquals(View.GONE, add.findViewById<View>(R.id.recyclerViewStudentList).visibility)
    }

    @Test
    fun searchNamesTheChosenDayAndDivision() {
        val search = start(openFromHub("9000000002", 2, "Attendance"), SearchAttendanceActivity::class.java)
        search.findViewById<View>(R.id.layoutDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // The picker opens on the current month.
        assertEquals(Calendar.getInstance()[Calendar.MONTH], picker.datePicker.month)
        val year = Calendar.getInstance()[Calendar.YEAR]
        picker.updateDate(year, Calendar.JANUARY, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // The picked day shows in the header as a two-digit day and a short month followed by a
        // comma.
        assertEquals("05 Jan,", search.findViewById<TextView>(R.id.textViewDate).text.toString())

        chooseVA(search)
        waitFor { search.findViewById<View>(R.id.buttonUpdateAttendance).visibility == View.VISIBLE }
        search.findViewById<View>(R.id.buttonUpdateAttendance).performClick()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // The question uses the unpadded d-M-yyyy form, so 5 January reads 5-1 and then the year.
        assertEquals("Create attendance for V A on 5-1-$year?", dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun savingADayThatIsMarkedForSomeStudentsOnly() {
        marked(11 to (2 to "Fever")) // 13 has no record of the day, as a student who joined that day
        val add = addScreen()
        chooseVA(add)
        // The day counts as marked as soon as one student has a record.
        waitFor { add.findViewById<View>(R.id.textViewMarkedAlready).visibility == View.VISIBLE }
        save(add, "Do you want to Update attendance for V A on ${today("d-M-yyyy")}?", "Attendance saved successfully")
        // Student 13, who had no record, is saved with the default type 1 and an empty remark.
        assertEquals(listOf("11 2 Fever", "13 1 "), stored())
    }

    @Test
    fun choosingADivisionAfterTheAttendanceTypesFailed() {
        marked(11 to (2 to ""))
        // A type whose id is not a number makes the reply for the attendance types fail.
        server.table("attendance_types").add(JsonObject().apply { addProperty("id", "unreadable") }) // the types' reply fails
        val search = start(openFromHub("9000000002", 2, "Attendance"), SearchAttendanceActivity::class.java)
        waitFor { search.findViewById<View>(R.id.layout_no_network).visibility == View.VISIBLE }
        chooseVA(search)
        // Choosing a class and division leaves the no-network layout showing.
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.layout_no_network).visibility) // and its retry

        // The marking screen is tried twice: first with the day marked, then with the day
        // unmarked.
        for (firstMarked in listOf(true, false)) {
            // Removes the only record seeded above, so the second pass sees an unmarked day.
            if (!firstMarked) server.table("attendance").remove(0)
            search.findViewById<View>(R.id.fabAdd).performClick()
            val add = started(search, AddAttendanceActivity::class.java)
            chooseVA(add)
            // In both cases, once the types have failed, the marking screen finishes itself after
            // the division is chosen.
            waitFor { add.isFinishing }
        }
    }
}
