/*
 * Shows a student's online classes in a swipe-to-refresh list and opens a class in
 * MediaPlayerActivity1 when a row is tapped. Once the activity exists, the fragment reads the
 * student from its arguments and loads that student's classes through Retrofit. The same load runs
 * again from the retry button and from a pull-to-refresh. Each response replaces mValues and
 * builds a fresh OnlineClassesStudentAdapter. The no-data and no-network views are hidden at the
 * start of every load and shown again only when a result calls for them.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel


import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentOnlineClassesFragment : Fragment() {

    var student_name:String?=""
    var selected_student_id=-1
    companion object {

        fun newInstance() =
            StudentOnlineClassesFragment()
    }
    /**
     * Set from the "selected_student" argument in onActivityCreated. It must be set before any
     * load, since every load and the click handler read its id or pass it on.
     */
    lateinit var selected_student:StudentModel
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_student_onlineclasses, container, false)
    }
    lateinit var mAdapter: OnlineClassesStudentAdapter
    var listener: StudentOnlineClassesFragment.OnListClickListener? = null
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments nothing is loaded and neither the retry nor the refresh handler is
        // attached, so the screen stays empty.
        if (arguments==null )
            return
        selected_student= arguments!!.getSerializable("selected_student") as StudentModel
        getOnlineClasses(selected_student.id)
        requireView().findViewById<Button>(R.id.buttonRetry).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                getOnlineClasses(selected_student.id)

            }
        }
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getOnlineClasses(selected_student.id)
        }
    }
    /**
     * Holds the last list delivered by a successful response. A failed or unsuccessful call leaves
     * the previous contents in place.
     */
    var mValues: ArrayList<OnlineClassModel> = arrayListOf()


/**
 * Resets the status views and starts the spinner synchronously. The result then arrives in the
 * asynchronous Retrofit callback, which does all the remaining view work.
 */
private    fun getOnlineClasses(student_id: Int) {
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE
        requireView().findViewById<View>(R.id.layout_no_network)?.visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true

        var retrofit = activity?.let {
            APIClient.getInstance()!!.getClient(
                it
            )
        }
        val call = retrofit!!.create(APIInterface::class.java)
            .getOnlineClassesStudent(student_id)
        call.enqueue(object : Callback<APIInterface.Model.GetOnlineClassResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetOnlineClassResult>,
                response: Response<APIInterface.Model.GetOnlineClassResult>
            ) {
                // The callback can fire after the fragment's view is destroyed. Without this
                // check, requireView() would throw.
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                    false
                // An unsuccessful HTTP status skips the assignment, so the old mValues is shown
                // again. If nothing was ever loaded, the no-data text appears.
                if (response.isSuccessful()) {

                    val res = response.body()!!
                    mValues = res.data
                }
                if (mValues.size == 0) {
                    requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                     }
                // Tapping a row passes both the student and the tapped class to the player
                // activity as extras named "student" and "class".
                listener = object : OnListClickListener {
                    override fun onListClick(item: OnlineClassModel) {
                        Log.d("clicked", "clicked")
                        val intent = Intent(context, MediaPlayerActivity1::class.java)
                        intent.putExtra("student", selected_student)
                        intent.putExtra("class", item)
                        startActivity(intent)
                    }
                }
                val recyclerView=requireView().findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                recyclerView?.setHasFixedSize(true)
                // A new adapter is created on every response rather than updating the existing
                // one. This swaps in the latest mValues together with the listener.
                mAdapter =
                    OnlineClassesStudentAdapter(
                        mValues,
                        listener
                    )
                recyclerView?.adapter = mAdapter
            }

            // A network or conversion failure shows the no-network layout, which holds the retry
            // button. It leaves the current list as it is.
            override fun onFailure(call: Call<APIInterface.Model.GetOnlineClassResult>, t: Throwable) {
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                    false
                requireView().findViewById<View>(R.id.layout_no_network)?.visibility = View.VISIBLE
                call.cancel()
            }
        })
    }

    /**
     * Implemented in onResponse and handed to OnlineClassesStudentAdapter to report which class
     * row was tapped.
     */
    interface OnListClickListener {
        fun onListClick(item: OnlineClassModel)
    }
}
