/*
 * Shows a weekly timetable as a grid, using a list of TimeTableModel entries passed in the
 * fragment arguments under "timetable". onActivityCreated reads that list, and sortByDay splits it
 * into six per-day lists from Monday to Saturday. The header row, the day column and the main grid
 * are then built from those lists, so the splitting must happen first. The day column does not
 * take touches itself: it only follows the timetable's scrolling, which keeps the two aligned row
 * by row.
 */
package com.valvirix.sactin.Timetable

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import kotlinx.android.synthetic.main.fragment_tableview_timetable.*

class TableViewTimeTableFragment : Fragment() {
    private lateinit var listener: OnListClickListener
    private lateinit var mAdapter: TableViewTimeTableAdapter
    private lateinit var listenerday: OnDayClickListner
    private lateinit var mDaysAdapter: DaysAdapter
    private var toolbar: Toolbar? = null
    var student_name: String? = ""
    lateinit var selected_student: StudentModel

    // Holds the full, unsorted list read from the arguments; sortByDay fills the per-day lists
    // below from it.
    private var mValues: ArrayList<TimeTableModel> = ArrayList()

    // These list objects are passed by reference to TableViewTimeTableAdapter, so the adapter sees
    // the same instances that sortByDay clears and fills.
    private var mondaysTimeTable: ArrayList<TimeTableModel> = ArrayList()
    private var tuesdaysTimeTable: ArrayList<TimeTableModel> = ArrayList()
    private var wednesdaysTimeTable: ArrayList<TimeTableModel> = ArrayList()
    private var thursdaysTimeTable: ArrayList<TimeTableModel> = ArrayList()
    private var fridaysTimeTable: ArrayList<TimeTableModel> = ArrayList()
    private var saturdaysTimeTable: ArrayList<TimeTableModel> = ArrayList()


    companion object {

        fun newInstance(): TableViewTimeTableFragment {
            return TableViewTimeTableFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tableview_timetable, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With no arguments the method returns early, so the toolbar title, header, day column and
        // grid are never set up.
        if (arguments == null) {
            return
        }


        toolbar = activity?.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)
        toolbar?.title = "TimeTable"

        // The argument must be a serialized ArrayList of TimeTableModel; any other type makes this
        // cast throw ClassCastException.
        mValues = arguments!!.getSerializable("timetable") as ArrayList<TimeTableModel>

        // This must come before the display calls, because the header and grid read the per-day
        // lists and would be empty otherwise.
        sortByDay()

        displayHeader()

        displayDays()

        displayTimeTable()

    }

    private fun displayHeader() {
        // Existing children are removed first so that building the header again does not add a
        // second set of columns.
        layout_subject_header.removeAllViews()

        // Header columns come only from Monday's entries, in their list order. For example, an
        // entry from "09:00 AM" to "09:45 AM" gives the label "09:00 AM - 09:45 AM".
        for (model in mondaysTimeTable) {
            val item = LayoutInflater.from(context)
                .inflate(R.layout.list_item_timetable_header, layout_subject_header, false)

            val textViewSessionTime: TextView =
                item.findViewById(R.id.textViewSessionTime)
            textViewSessionTime.text = model.start_time + " - " + model.end_time

            layout_subject_header.addView(item)

        }

    }

    /**
     * Displays the day column
     */

    private fun displayDays() {
        listenerday = object : OnDayClickListner {
            override fun onDayClick(position: Int) {


            }

        }

        recyclerViewDays?.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )

        // This order matches the order in which displayTimeTable adds the day lists, so row i of
        // the day column labels row i of the grid.
        val daysArray = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat")

        // Touches are forwarded to the timetable and consumed by returning true. The day column
        // therefore moves only through the scroll listener in displayTimeTable.
        recyclerViewDays?.setOnTouchListener { _, event ->
            recyclerViewTimeTable?.onTouchEvent(event)

            true
        }

        recyclerViewDays?.setHasFixedSize(true)
        mDaysAdapter = DaysAdapter(ArrayList(daysArray), listenerday)
        recyclerViewDays?.adapter = mDaysAdapter
    }

    /**
     * Time table displayed
     */
    private fun displayTimeTable() {

        // The empty-state label is shown, but the adapter is still attached afterwards, with six
        // empty rows.
        if (mValues.size == 0) {
            textViewNoData?.visibility = View.VISIBLE
        }

        listener = object : OnListClickListener {
            override fun onListClick(position: Int) {
                Log.d("clicked","clicked")
            }

        }

        recyclerViewTimeTable?.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )

        // The index of each list is its row: 0 is Monday and 5 is Saturday.
        val lists:ArrayList<ArrayList<TimeTableModel>> = ArrayList()
        lists.add(mondaysTimeTable)
        lists.add(tuesdaysTimeTable)
        lists.add(wednesdaysTimeTable)
        lists.add(thursdaysTimeTable)
        lists.add(fridaysTimeTable)
        lists.add(saturdaysTimeTable)

        // Each scroll delta of the timetable is applied to the day column, including dx.
        recyclerViewTimeTable?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                recyclerViewDays?.scrollBy(dx, dy) //Keeps the day column scrolled in step with the timetable
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })


        recyclerViewTimeTable?.setHasFixedSize(true)
        mAdapter = TableViewTimeTableAdapter(
            lists, listener)
        recyclerViewTimeTable?.adapter = mAdapter

    }

    private fun sortByDay() {

        // The lists are cleared first so that sorting again does not add the same entries twice.
        mondaysTimeTable.clear()
        tuesdaysTimeTable.clear()
        wednesdaysTimeTable.clear()
        thursdaysTimeTable.clear()
        fridaysTimeTable.clear()
        saturdaysTimeTable.clear()

        for (model in mValues) {
            // Day names are matched without regard to case. Any other value, such as "sunday" or a
            // misspelling, is silently left out of every list.
            when (model.day.toLowerCase()) {
                "monday" -> mondaysTimeTable.add(model)
                "tuesday" -> tuesdaysTimeTable.add(model)
                "wednesday" -> wednesdaysTimeTable.add(model)
                "thursday" -> thursdaysTimeTable.add(model)
                "friday" -> fridaysTimeTable.add(model)
                "saturday" -> saturdaysTimeTable.add(model)
            }
        }

    }




    /**
     * On item List interface
     */
    interface OnListClickListener {
        fun onListClick(position: Int)
    }

    interface OnDayClickListner {
        fun onDayClick(position: Int)
    }

}
