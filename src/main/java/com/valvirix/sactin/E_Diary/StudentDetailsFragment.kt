/*
 * Shows one student's diary entries as a paged list, fetched page by page from the API and
 * appended to an adapter, with pull-to-refresh and loading more on scroll. The fields isLoading,
 * isLastPage and current_page are shared state: the scroll listener reads them to decide whether
 * to ask for more, and the Retrofit callbacks update them when a page arrives or fails.
 * setUpRecyclerView runs before the first fetch, so results have an adapter to land in. Tapping an
 * entry navigates to a description screen, passing the entry and the student id.
 */
package com.valvirix.sactin.E_Diary

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import java.util.Calendar
import kotlin.jvm.JvmStatic
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentDetailsFragment : Fragment() {

    var mAdapter: EDiaryAdapter? = null
    /**
     * Set true when a request starts and cleared in both callbacks; the scroll listener checks it
     * so a second page request is not started while one is pending.
     */
    var isLoading: Boolean = false
    var isLastPage: Boolean = false
    /**
     * Page size reported by the server; a page with fewer items than this is treated as the last
     * one.
     */
    var page_count: Int = 0
    /**
     * One-based page number. It is raised before a load-more request and lowered again if that
     * request fails.
     */
    var current_page: Int = 1
    var last_page: Int = 0
    var mValues: ArrayList<EdiaryModel> = ArrayList()
    /**
     * Stays -1 until onActivityCreated copies it from the activity, so it must be set before the
     * first fetch sends it to the API.
     */
    var selected_student_id: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_student_details, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbarLayout)
            .setNavigationOnClickListener {
                activity?.onBackPressed()
            }

        // The date is read once, so the picker opens on the date when the view was set up, not the
        // date when the icon is tapped.
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        requireView().findViewById<ImageView>(R.id.imageViewCalendar).setOnClickListener {
                context?.let { it1 ->
                    // The picked date is not used
                    DatePickerDialog(it1, { _, _, _, _ ->
                    }, year, month, day)
                }?.show()
            }

        selected_student_id  = E_DiaryStudentActivity.selected_student_id

        // Refresh resets the paging state to page 1 and clears the adapter first, so the reloaded
        // first page is not appended after the old rows.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            mAdapter?.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getEdiaryList()
        }
        setUpRecyclerView()
        getEdiaryList()
    }

    /**
     * Requests current_page for the selected student and appends the results. The refresh spinner
     * is only shown and hidden for page 1, so later pages load without it.
     */
    public fun getEdiaryList() {
        isLoading = true
        if (current_page == 1)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                true
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE
        val service = context?.let { APIClient.instance!!.getClient(it) }
        service!!.create(APIInterface::class.java)
            .getEdiaryListStudent(selected_student_id, current_page)
            .enqueue(object : Callback<APIInterface.Model.GetEDiaryList> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetEDiaryList>,
                    response: Response<APIInterface.Model.GetEDiaryList>
                ) {
                    // The response can arrive after the view is destroyed; requireView would throw
                    // then, so the callback stops early.
                    if (view == null) return
                    if (current_page == 1)
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                            false
                    isLoading = false
                    // A failed HTTP status shows the no-data text. A successful status whose body
                    // has success false leaves the list unchanged.
                    if (response.isSuccessful) {
                        if (response.body()!!.success) {
                            mValues = response.body()!!.data.data
                            page_count = response.body()!!.data.page_count
                            // The page number is replaced by the server's value, which the next
                            // load-more request increments.
                            current_page = response.body()!!.data.current_page
                            last_page = response.body()!!.data.last_page
                            // Example: with page_count 10 and last_page 5, page 3 holding 10 items
                            // allows more loading, while page 3 holding 4 items, or page 5, marks
                            // the last page and removes the loading row.
                            if (current_page == last_page || mValues.size < page_count) {
                                isLastPage = true
                                mAdapter?.setHasLoading(false)
                            } else {
                                mAdapter?.setHasLoading(true)
                            }
                            // addData adds this page after the rows already shown instead of
                            // replacing them.
                            mAdapter?.addData(mValues)
                            if (mAdapter?.count == 0 && isLastPage) {
                            }
                        }
                    } else
                        requireView().findViewById<TextView?>(R.id.textViewNoData)
                            ?.setVisibility(View.VISIBLE)
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.GetEDiaryList>,
                    t: Throwable
                ) {
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                        false
                    isLoading = false
                    // Undoes the load-more increment, so the next scroll asks for the same page
                    // again. Page 1 is never lowered to 0.
                    if (current_page > 1) current_page -= 1
                    context?.let {
                        Toasty.error(
                            it,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                        ).show()
                    }
                }
            })

    }

    fun setUpRecyclerView() {
        val layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(layoutManager)

        val listener = object : EDiaryAdapter.OnListClickListener {
            override fun onListClick(item: EdiaryModel, pos: Int) {
                val args : Bundle = Bundle()
                // The entry is passed as a Serializable under "e_diary" together with the student
                // id, for the destination screen to read.
                args.putSerializable("e_diary", item)
                args.putInt("student_id", selected_student_id)
                findNavController().navigate(R.id.action_studentDetailsFragment_to_studentDescriptionFragment, args)
            }
        }
        mAdapter = EDiaryAdapter(listener)
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .addOnScrollListener(object : PaginationScrollListener(layoutManager) {
                override fun isLastPage(): Boolean {
                    return isLastPage
                }

                override fun isLoading(): Boolean {
                    return isLoading
                }

                // isLoading is set before the request is sent, so further scroll events do not
                // raise the page number again before the response arrives.
                override fun loadMoreItems() {
                    isLoading = true
                    current_page += 1
                    getEdiaryList()
                }
            })

    }

    /**
     * Takes no arguments; the student comes from the activity's static field, not from the
     * fragment's arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance() =
            StudentDetailsFragment()
    }
}
