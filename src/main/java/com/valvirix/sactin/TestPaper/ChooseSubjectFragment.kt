/*
 * Lists the subjects a teacher can pick before adding a test paper, and opens the add screen with
 * the chosen subject. Loading starts in onActivityCreated or on swipe-to-refresh with
 * getTeacherSubjects, which clears and refills subjectList. If the stored user has a positive
 * class_teacher_id, it then calls getSubjects, which merges in the class's subjects, and only
 * after that is the list bound through setupRecyclerView. subjectList is the shared state read by
 * the adapter, the empty-data label and the first-load check. Each fetch turns on the refresh
 * spinner and hides the empty label until its callback runs.
 */
package com.valvirix.sactin.TestPaper

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.navOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.fragment_choose_subject.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseSubjectFragment : Fragment() {

    /**
     * Holds the inflated root so onCreateView returns the same layout when the fragment's view is
     * created again, instead of inflating a new one.
     */
    var mview: View? = null
    lateinit var mAdapter: SubjectsAdapter
    var subjectList: ArrayList<SubjectModel> = arrayListOf()
    /**
     * Navigation options for moving to the add-test-paper screen: slide animations, plus popUpTo
     * testPapersFragment, which pops the destinations stacked above it when navigating.
     */
    val options = navOptions {
        anim {
            enter = R.anim.side_in_left
            exit = R.anim.slide_out_left
            popEnter = R.anim.slide_in_right
            popExit = R.anim.slide_out_right
        }
        popUpTo = R.id.testPapersFragment
    }

    companion object {
        fun newInstance() = ChooseSubjectFragment().apply {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        if (mview == null) {
            mview = inflater.inflate(R.layout.fragment_choose_subject, container, false)
        }
        return mview
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpToolBar()

        view!!.swipeRefreshLayout.setOnRefreshListener {
            getTeacherSubjects()
        }

        // Loads only when the list is empty, so a fragment that comes back with data keeps it;
        // swiping reloads.
        if (subjectList.size == 0)
            getTeacherSubjects()
    }

    private fun setUpToolBar() {
        // The toolbar belongs to the host activity and is found through another package's R class;
        // if it is not found, the title stays unchanged.
        activity?.findViewById<Toolbar>(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)?.apply {
            title = "Choose Subject"
        }

    }

    interface OnListClickListener {
        fun onListClick(item: SubjectModel)
    }

    /**
     * Builds a new adapter around the current subjectList on every call, so it must run once the
     * list is final. The empty label, hidden when the fetch began, is shown again only for an
     * empty list.
     */
    private fun setupRecyclerView() = run {

        // Tapping a subject passes it as a Serializable under "selected_subject" to the
        // add-test-paper destination.
        val listener = object : OnListClickListener {
            override fun onListClick(item: SubjectModel) {
                val bundle = Bundle().apply {
                    putSerializable("selected_subject", item)
                }
                findNavController().navigate(
                    R.id.action_ChooseSubjectFragment_to_AddTestPaperFragment,
                    bundle,
                    options
                )
            }
        }

        if (subjectList.size == 0)
            view!!.textViewNoData.visibility = View.VISIBLE

        mAdapter = SubjectsAdapter(subjectList, listener)
        view!!.recyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = mAdapter
        }

    }

    /**
     * Second loading stage, reached only for class teachers: it fetches the subjects of the stored
     * user's class and division and appends them to the teacher's list. With no stored user it
     * returns before making a request.
     */
    private fun getSubjects() {
        view!!.swipeRefreshLayout.isRefreshing = true
        view!!.textViewNoData.visibility = View.GONE
        activity?.let {
            val user = SharedPrefManager.getInstance(it).user ?: return

            val retrofit = activity?.let { current -> APIClient.getInstance()!!.getClient(current) }
            val service = retrofit!!.create(APIInterface::class.java)
            val call = service.getClassSubjects(user.class_id, user.div_id)
            call.enqueue(object : Callback<APIInterface.Model.GetSubjectsResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetSubjectsResult>,
                    response: Response<APIInterface.Model.GetSubjectsResult>
                ) {
                    view!!.swipeRefreshLayout.isRefreshing = false
                    if (response.isSuccessful) {
                        val result = response.body()!!

                        // Add class subjects that are not already in the teacher's list
                        result.data.forEach {
                            // A subject counts as present when class_id, division_id and id all
                            // match. For example, if the teacher's list holds id 5 of class 3,
                            // division 1, a class result with those same values is skipped, while
                            // id 7 is appended.
                            if (subjectList.find { s -> s.class_id == it.class_id && s.division_id == it.division_id && s.id == it.id } == null) {
                                subjectList.add(it)
                            }
                        }
                    }

                    // Runs whether or not the response succeeded, so on an error status only the
                    // teacher's own subjects are shown.
                    setupRecyclerView()

                }

                override fun onFailure(
                    call: Call<APIInterface.Model.GetSubjectsResult>,
                    t: Throwable
                ) {
                    val currentActivity = activity ?: return
                    view!!.swipeRefreshLayout.isRefreshing = false
                    Toasty.error(currentActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
        }
    }

    /**
     * First loading stage: clears the list, then requests the teacher's own subjects.
     */
    private fun getTeacherSubjects() {
        view!!.swipeRefreshLayout.isRefreshing = true
        view!!.textViewNoData.visibility = View.GONE
        subjectList.clear()
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }
        val service = retrofit!!.create(APIInterface::class.java)
        val call = service.getTeacherSubjectList()
        call.enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.TeacherSubjectResult>,
                response: Response<APIInterface.Model.TeacherSubjectResult>
            ) {
                view!!.swipeRefreshLayout.isRefreshing = false
                if (response.isSuccessful) {
                    val result = response.body()!!
                    // Replaces the list reference with the response data; the adapter is created
                    // later, so it picks up this list.
                    subjectList = result.data
                }

                // A positive class_teacher_id means class subjects are merged before binding;
                // otherwise the list is bound now. Without a context nothing is bound.
                context?.let {
                    if (SharedPrefManager.getInstance(it).user.class_teacher_id > 0) {
                        getSubjects()
                    } else {
                        setupRecyclerView()
                    }
                }


            }

            override fun onFailure(
                call: Call<APIInterface.Model.TeacherSubjectResult>,
                t: Throwable
            ) {
                // Once there is no activity, the callback stops without touching views or showing
                // the toast.
                val currentActivity = activity ?: return
                view!!.swipeRefreshLayout.isRefreshing = false
                Toasty.error(currentActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }
}
