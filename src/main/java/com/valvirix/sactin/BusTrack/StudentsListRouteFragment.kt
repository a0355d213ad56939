/*
 * Shows the students of one route in a pull-to-refresh list. onActivityCreated reads the route id
 * from the arguments and calls getStudents both at once and on every swipe. getStudents turns the
 * spinner on, hides the empty message and enqueues getStudentsInARoute. On success the callback
 * replaces students, and setupRecyclerView then builds a new adapter over that list. On failure
 * the spinner stops and an error toast appears, while the list already shown stays.
 */
package com.valvirix.sactin.BusTrack

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.navOptions
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class StudentsListRouteFragment : Fragment() {
    companion object {
        fun newInstance() = StudentsListRouteFragment()
    }

    lateinit var mAdapter: StudentsRouteAdapter
    /**
     * Replaced, not appended to, by each successful response. An unsuccessful one keeps the
     * previous list, which setupRecyclerView then shows again.
     */
    var students: ArrayList<StudentModel> = ArrayList()

    val options: NavOptions = navOptions {
        anim {
            enter = R.anim.side_in_left
            exit = R.anim.slide_out_left
            popEnter = R.anim.slide_in_right
            popExit = R.anim.slide_out_right
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_student_list_route, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val mtoolbar = requireView().findViewById<Toolbar>(R.id.toolbarLayout)
        if (mtoolbar != null) {
            mtoolbar.setNavigationOnClickListener(View.OnClickListener {
                activity?.onBackPressed()
            })
        }
        // Without arguments the screen stays empty, and swipe refresh gets no listener.
        if (arguments == null) {
            return
        }
        // getInt returns 0 when the bundle has no "id" key, so a missing id still sends a request
        // for route 0.
        val routeId = requireArguments().getInt("id")

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                getStudents(routeId)
            }
        getStudents(routeId)
    }

    /**
     * Runs after every response, success or not, and creates a fresh adapter each time instead of
     * updating the old one, so mAdapter is lateinit and reassigned.
     */
    private fun setupRecyclerView() {
        // show the empty message when the route has no students
        if (students.size == 0) {
            requireView().findViewById<TextView>(R.id.textViewNoData).visibility =
                View.VISIBLE
        }
        mAdapter = StudentsRouteAdapter(students, object : OnListClickListener {
            override fun onListClick(item: StudentModel) {
            }
        })

        // set a LinearLayoutManager with default orientation
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = mAdapter
    }

    private fun getStudents(id: Int) {
        // The empty message is hidden first so that setupRecyclerView only ever has to show it.
        // The spinner keeps running until either callback stops it.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility =
            View.GONE

        val activity = getActivity()
        val retrofit: Retrofit? =
            if (activity != null) APIClient.getInstance()!!.getClient(activity) else null
        retrofit!!.create(APIInterface::class.java)
            .getStudentsInARoute(
                id
            )
            .enqueue(object : Callback<APIInterface.Model.StudentsInARouteResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.StudentsInARouteResult>,
                    response: Response<APIInterface.Model.StudentsInARouteResult>
                ) {
                    // requireView would throw if the response arrives after the view was
                    // destroyed, so nothing is touched then.
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                        false

                    if (response.isSuccessful) {
                        students = response.body()!!.data
                    }
                    setupRecyclerView()
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.StudentsInARouteResult>,
                    t: Throwable
                ) {
                    val activity = getActivity()
                    // Both checks are needed: the toast uses the activity as its context, and the
                    // spinner lives in the view.
                    if (activity != null && view != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                            false
                        Toasty.error(
                            activity,
                            R.string.no_network_message,
                            Toasty.LENGTH_SHORT,
                            true
                        )
                            .show()
                    }
                }
            })
    }

    /**
     * Row-tap callback that StudentsRouteAdapter takes as its second constructor argument.
     */
    interface OnListClickListener {
        fun onListClick(item: StudentModel)
    }
}
