/*
 * Shows one student's timetable by reading the StudentModel passed in its arguments and requesting
 * the timetable for that student's class and division. It then places either a list or a table
 * child fragment in fragment_container. getTimeTable owns the request and the progress, no-data
 * and error views, and its response callback stores rows in mValues and calls displayFragment. The
 * options menu switches viewType between LIST and TABLE and calls displayFragment again with the
 * stored rows, but only once a response has arrived, as tracked by isdataloaded.
 */
package com.valvirix.sactin.Timetable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentTimeTableFragment : Fragment() {
    private var mValues = ArrayList<TimeTableModel>()
    var student_name: String? = ""
    /**
     * Set on any HTTP response, even a non-2xx one, and never on failure; gates the list and table
     * menu actions.
     */
    var isdataloaded = false
    lateinit var selected_student: StudentModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_student_timetable, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A fragment created without arguments stays empty: nothing is fetched and the retry
        // button gets no listener.
        if (arguments == null) return
        selected_student = arguments!!.getSerializable("selected_student") as StudentModel
        getTimeTable(selected_student.class_id,selected_student.division_id )
        requireView().findViewById<Button>(R.id.buttonRetry).setOnClickListener {
            getTimeTable(selected_student.class_id,selected_student.division_id )
        }
    }

    private fun getTimeTable(
        class_id: Int,
        division_id: Int
    ) {
        // Each attempt, including a retry, starts by clearing the no-data and error views and
        // showing the progress bar.
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE
        requireView().findViewById<View>(R.id.layout_no_network)?.visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        APIClient.getInstance()!!.getClient(activity!!)
            .create<APIInterface>(APIInterface::class.java).getStudentTimeTable(
                class_id,
                division_id
            ).enqueue(object :
                Callback<APIInterface.Model.GetStudentTimetableResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetStudentTimetableResult>,
                    response: Response<APIInterface.Model.GetStudentTimetableResult>
                ) {
                    // The callback can arrive after the fragment's view is destroyed; requireView
                    // would then throw, so the update is skipped.
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                        View.GONE
                    isdataloaded = true
                    // A non-2xx code leaves mValues as it was, so the child fragment shows the
                    // previous rows, or none on the first load.
                    response.run {
                        when (code()) {
                            in 200..299 -> {
                                mValues = response.body()!!.data
                            }
                            else -> {
                            }
                        }
                    }
                    displayFragment()
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.GetStudentTimetableResult>,
                    t: Throwable
                ) {
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                        View.GONE
                    // Makes the retry button set up in onActivityCreated reachable again.
                    requireView().findViewById<View>(R.id.layout_no_network)?.visibility =
                        View.VISIBLE
                    call.cancel()
                }
            })
    }

    val LIST = 0
    val TABLE = 1
    /**
     * Starts as the list view; the menu actions switch it and displayFragment reads it.
     */
    var viewType = LIST
    var menuList: MenuItem? = null
    var menuTable: MenuItem? = null
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_timetable, menu)
        // Kept so that each action can hide itself and reveal the other when the view type
        // changes.
        menuTable = menu.findItem(R.id.action_table)
        menuList = menu.findItem(R.id.action_list)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Before the first response the toggle is ignored, because there are no rows to render
        // yet.
        if (!isdataloaded) return super.onOptionsItemSelected(item)

        when (item.itemId) {
            R.id.action_table -> {
                viewType = TABLE
                menuTable?.isVisible = false
                menuList?.isVisible = true
                displayFragment()
                return true
            }
            R.id.action_list -> {
                viewType = LIST
                menuTable?.isVisible = true
                menuList?.isVisible = false
                displayFragment()
                return true
            }
        }


        return super.onOptionsItemSelected(item)
    }

    fun displayFragment() {
        // Drops rows with subject_id 0, so subject ids [4, 0, 7] keep [4, 7]; reapplying the
        // filter on each toggle removes nothing further.
        mValues =
            mValues.filter { timeTableModel -> timeTableModel.subject_id != 0 } as ArrayList<TimeTableModel>

        // Any value other than LIST or TABLE falls back to the list view.
        val fragment: Fragment = when (viewType) {
            LIST ->
                ListViewTimeTableFragment()
            TABLE ->
                TableViewTimeTableFragment()
            else ->
                ListViewTimeTableFragment()
        }

        // When the fragment is detached, the child is built but never committed, since
        // childFragmentManager needs an attached host.
        if (this.isAdded) {
            val args = Bundle()
            args.putSerializable("timetable", mValues)
            fragment.arguments = args
            val fragmentTransaction: FragmentTransaction =
                childFragmentManager
                    .beginTransaction()
            // replace removes the previous list or table child, so toggling does not stack views.
            fragmentTransaction.replace(R.id.fragment_container, fragment, "TimeTable")
                .commit()
        }
    }
    interface OnListClickListener {
        fun onListClick(item: TimeTableModel)
    }
    companion object {

        /**
         * Returns a fragment without arguments, which onActivityCreated treats as nothing to load.
         */
        fun newInstance(): StudentTimeTableFragment {
            return StudentTimeTableFragment()
        }
    }

}
