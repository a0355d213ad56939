/*
 * Shows every page of the teacher's test papers in one list. The inflated view is kept in mview,
 * so a return from the back stack gets the same view and adapter with their rows. Fetching happens
 * on the first inflation, on a swipe, or when shouldReload is true. reload empties the adapter and
 * asks for page 1, and each reply appends its rows and then requests the next page until
 * current_page reaches last_page. shouldReload lives in the companion, so all instances share it
 * and other screens can raise it, as AddTestPaperFragment does after a save.
 */
package com.valvirix.sactin.TestPaper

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

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// TestPapersAdapter's loading row and count, in the forms that its callers use
internal fun TestPapersAdapter.setHasLoading(loading: Boolean) { hasLoading = loading }
/**
 * count reads the adapter's getCount; the final reply uses it to decide on the no-data label.
 */
internal val TestPapersAdapter.count get() = getCount()

/** A teacher's test papers (all their pages); a tap shows one, the button adds one for a subject chosen first.
 *  Shown again, it keeps its list unless a change asked for a reload (setShouldReload). */
class TestPaperListFragment : Fragment() {
    // The single view made for this fragment. It is kept after the fragment's view is destroyed,
    // so the rows survive navigation.
    private var mview: View? = null
    private val mAdapter = TestPapersAdapter(object : TestPapersAdapter.OnListClickListener {
        override fun onListClick(item: TestPaperModel) {
            // The tapped paper goes to the details screen under the key "testpaper".
            findNavController().navigate(R.id.action_testPapersFragment_to_testPaperDetailsFragment,
                Bundle().apply { putSerializable("testpaper", item) })
        }
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mview == null) {
            mview = inflater.inflate(R.layout.fragment_test_paper_list_student, container, false).apply {
                findViewById<RecyclerView>(R.id.recyclerView).apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                    adapter = mAdapter
                }
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { reload() }
                findViewById<View>(R.id.fabAdd).apply {
                    visibility = View.VISIBLE
                    setOnClickListener { findNavController().navigate(R.id.action_testPapersFragment_to_ChooseSubjectFragment) }
                }
            }
            // A freshly inflated view has no rows, so it must be filled whatever the flag said.
            shouldReload = true
        }
        return mview
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.findViewById<Toolbar>(R.id.toolbarLayout)?.title = "TestPapers"
        // Runs each time the view is created, returns included, but fetches only when flagged.
        if (shouldReload) reload()
    }

    private fun reload() {
        // Lowered before fetching, so the next return does not fetch again unless setShouldReload
        // raises it.
        shouldReload = false
        mAdapter.clearData()
        getTestPapers(1)
    }

    private fun getTestPapers(page: Int) {
        // The view is captured here, and the callback uses it for the spinner, the label and the
        // toast context.
        val view = requireView()
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        view.findViewById<View>(R.id.textViewNoData).visibility = View.GONE
        APIClient.getInstance()!!.getClient(view.context).create(APIInterface::class.java).getTestPapersTeacher(page)
            .enqueue(object : Callback<APIInterface.Model.TestPaperResult> {
                override fun onResponse(call: Call<APIInterface.Model.TestPaperResult>, response: Response<APIInterface.Model.TestPaperResult>) {
                    val result = response.body()?.data
                    result?.let { mAdapter.addData(it.data) }
                    // Pages load one after another. With last_page 3, the replies for pages 1 and
                    // 2 each start the next request, and only page 3's reply stops the spinner. A
                    // null body ends the chain at that page.
                    if (result != null && result.current_page < result.last_page) return getTestPapers(page + 1)
                    view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    // The label shows only when no page added a row.
                    if (mAdapter.count == 0) view.findViewById<View>(R.id.textViewNoData).visibility = View.VISIBLE
                }

                override fun onFailure(call: Call<APIInterface.Model.TestPaperResult>, t: Throwable) {
                    view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    Toasty.error(view.context, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                }
            })
    }

    companion object {
        /**
         * Starts true. reload lowers it and setShouldReload can raise it again.
         */
        private var shouldReload = true

        fun setShouldReload(reload: Boolean) {
            shouldReload = reload
        }
    }
}
