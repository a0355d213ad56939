/*
 * Lists assessments fetched from the API with pull-to-refresh, and a floating button opens the
 * screen for creating a new one. onCreateView wires up the refresh layout, the toolbar, the button
 * and a vertical list. onActivityCreated then loads only when the shared shouldReload flag is set,
 * and onDestroyView sets the flag again so that a recreated view fetches afresh. Results are
 * handled by TeacherAssessmentCallback, which is given this fragment.
 */
package com.valvirix.sactin.Assessment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

class TeacherAssessmentFragment:Fragment() {

    var mView: View? = null
    lateinit var toolbarLayout: Toolbar
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var fab: FloatingActionButton

    companion object {
        /**
         * Held in the companion object, so it is shared by every instance of this fragment and
         * outlives any one of them.
         */
        var shouldReload: Boolean = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_teacher_assessment, container, false)

        swipeRefreshLayout = mView!!.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            getTeacherAssessment()
        }


        toolbarLayout = mView!!.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)
        toolbarLayout.setNavigationOnClickListener { view -> activity?.onBackPressed() }
        fab = mView!!.findViewById(R.id.fab)

        fab.setOnClickListener { _ ->

            findNavController().navigate(R.id.action_teacherAssessmentFragment_to_createTeacherAssessmentFragment)

        }
        recyclerView = mView!!.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        return mView!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.setTitle("Assessments")

        // Clearing the flag before loading means a repeated onActivityCreated on the same view
        // skips the request.
        if (shouldReload) {
            shouldReload = false
            getTeacherAssessment()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        shouldReload = true // the next view is inflated anew, without the list
    }

    fun getTeacherAssessment() {
        // Must run after onCreateView, since swipeRefreshLayout is lateinit and reading it earlier
        // throws.
        swipeRefreshLayout.isRefreshing = true

        // With no attached activity the call is null and nothing is enqueued, yet the spinner has
        // already been turned on.
        val call = activity?.let { APIClient.getInstance()!!.getClient(it).create(APIInterface::class.java).getTeacherAssessment() }
        call?.enqueue(TeacherAssessmentCallback(this))
    }
}
