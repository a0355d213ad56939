/*
 * Shows the people who viewed one homework item, fetched from the server by the homework id in the
 * fragment's arguments. onActivityCreated reads that id, starts the first load and makes
 * pull-to-refresh reload with the same id. Each load hides the empty-state text, shows the spinner
 * and enqueues a Retrofit call. Its callback stops the spinner, rebuilds the list adapter from
 * mValues and puts the viewer count in the host activity's toolbar. Both callbacks return at once
 * if the fragment's view is already gone.
 */
package com.valvirix.sactin.Homework

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeworkViewListFragment : Fragment() {

    private  var listener: OnListClickListener? = null
    private lateinit var mAdapter: HomeWorkViewListAdapter
    private var homeworkid: Int= 0
    /**
     * Holds the last list that loaded successfully. A response with an error status leaves it
     * unchanged, so the previous entries and count are shown again.
     */
    private var mValues: ArrayList<ViewedByModel> = ArrayList()


    interface OnListClickListener {
        fun onListClick(item: ViewedByModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_homework_views, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no arguments, nothing loads and no refresh listener is attached.
        if (arguments == null) {
            return
        }

        // A missing key gives 0, and that id is still sent to the server.
        homeworkid = requireArguments().getInt("homework_id", 0)
        getHomeworkViewList(homeworkid)

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            this@HomeworkViewListFragment.getHomeworkViewList(homeworkid)
        }
    }

    private fun getHomeworkViewList(homeworkid: Int) {
        val textViewNoData: TextView? = requireView().findViewById(R.id.textViewNoData)
        textViewNoData?.visibility = View.GONE

        val swipeRefreshLayout: SwipeRefreshLayout? = requireView().findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout?.isRefreshing = true

        // The fragment must be attached to an activity. If it is not, client is null and the !! on
        // the next line throws.
        val client = activity?.let { APIClient.instance!!.getClient(it) }
        client!!.create(APIInterface::class.java).getHomeworkViews(homeworkid).enqueue(object: Callback<APIInterface.Model.HomeworkViewsResult>{
            override fun onResponse(
                call: Call<APIInterface.Model.HomeworkViewsResult>,
                response: Response<APIInterface.Model.HomeworkViewsResult>
            ) {
                // The response can arrive after the view is destroyed, and requireView would then
                // throw.
                if (view == null) return
                val swipeRefreshLayout: SwipeRefreshLayout? = requireView().findViewById(R.id.swipeRefreshLayout)
                swipeRefreshLayout?.isRefreshing = false

                if (response.isSuccessful){
                    mValues = response.body()!!.data
                }
                // The empty-state text appears only for a zero-size list. Each load hides it again
                // at its start.
                if (mValues.size == 0) {
                    val textViewNoData: TextView? = requireView().findViewById(R.id.textViewNoData)
                    textViewNoData?.visibility = View.VISIBLE
                }
                // A new listener is made on every response, and a click only writes a log line.
                listener = object :
                    OnListClickListener {
                    override fun onListClick(item: ViewedByModel) {
                        Log.d("clicked", "clicked")
                    }
                }
                requireView().findViewById<RecyclerView?>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                requireView().findViewById<RecyclerView?>(R.id.recyclerView)?.setHasFixedSize(true)
                mAdapter = HomeWorkViewListAdapter(mValues, listener)
                requireView().findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = mAdapter

                // For example, three entries give the title "3 People Viewed".
                activity?.findViewById<Toolbar?>(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)?.title = "${mValues.size} People Viewed"
            }

            override fun onFailure(
                call: Call<APIInterface.Model.HomeworkViewsResult>,
                t: Throwable
            ) {
                if (view == null) return
                val swipeRefreshLayout: SwipeRefreshLayout? = requireView().findViewById(R.id.swipeRefreshLayout)
                swipeRefreshLayout?.isRefreshing = false
                // On failure the list and the title keep what they showed before, and only an
                // error toast is shown.
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                call.cancel()
            }

        })
    }

    companion object {
        /**
         * This sets no arguments, so the fragment loads nothing unless the caller adds a
         * "homework_id" bundle before it is attached.
         */
        fun newInstance(): HomeworkViewListFragment {
            return HomeworkViewListFragment()
        }
    }
}
