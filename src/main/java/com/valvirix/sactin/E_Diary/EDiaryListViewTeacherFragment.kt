/*
 * Shows a paged E-Diary list for a teacher or principal, with pull-to-refresh, infinite scroll,
 * tap-to-open and long-press delete. onActivityCreated resets the paging state, builds the
 * RecyclerView and adapter, then requests page 1. getEdiaryTeacherList fetches the page in
 * current_page and appends it to the adapter. The scroll listener and the refresh gesture drive
 * later calls by changing current_page first. The fields isLoading, isLastPage and current_page
 * are shared by the request callbacks, the scroll listener and the refresh handler.
 */
package com.valvirix.sactin.E_Diary

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EDiaryListViewTeacherFragment : Fragment() {
    var mAdapter: EDiaryTeacherAdapter? = null

    /**
     * Page size the server reports. A page holding fewer items than this is treated as the final
     * page.
     */
    var page_count = 0
    /**
     * The page to request next. It is 1-based, so it is reset to 1 on refresh, increased by the
     * scroll listener, and replaced by the server's value on success.
     */
    var current_page = 1
    var last_page = 0

    /**
     * Once true, the scroll listener is told there is nothing more to load, until a refresh resets
     * it to false.
     */
    var isLastPage = false
    /**
     * True while a request is in flight, so the scroll listener does not start a second one.
     */
    var isLoading = false

    /**
     * Holds only the most recently fetched page, not the whole list. The adapter gathers the pages
     * through addData.
     */
    var mValues = arrayListOf<EdiaryModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ediary_teacher_listviews, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity
        var mDetLinLayout: LinearLayout? = null
        var layoutDate: LinearLayout? = null
        var mToolbarLayout: Toolbar? = null
        // Hides two of the host activity's views and sets its toolbar title. Any view the activity
        // lacks is skipped through the safe calls.
        mDetLinLayout = activity?.findViewById(R.id.layoutName)
        layoutDate = activity?.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.layout_date)
        mToolbarLayout = activity?.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)
        mDetLinLayout?.visibility = View.GONE
        layoutDate?.visibility = View.GONE
        mToolbarLayout?.title = "E-Diary"

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh clears the adapter and restarts paging from page 1. Without resetting
                // isLastPage, a list that had reached its end could never page again.
                mAdapter?.clearData()
                isLastPage = false
                isLoading = false
                current_page = 1
                getEdiaryTeacherList()
            }
        })
        // On the first call mAdapter is still null, so this clear does nothing. The paging state
        // is reset in the same way as on refresh.
        mAdapter?.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        // The adapter must exist before the first request is sent. The callbacks use mAdapter?, so
        // a page that arrives while it is null would be dropped.
        setUpRecyclerView()
        getEdiaryTeacherList()

        requireView().findViewById<FloatingActionButton>(R.id.fabIcon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The floating button opens the subject chooser, which leads into creating a new
                // entry.
                findNavController().navigate(R.id.action_EDiaryListViewTeacherFragment_to_chooseSubjectFragment3)
            }
        })
    }

    /**
     * Loads the page in current_page. The caller sets current_page beforehand: 1 for a fresh load,
     * or one more for the next page.
     */
    fun getEdiaryTeacherList() {
        isLoading = true
        // The refresh spinner is shown only for the first page. Later pages are loaded while
        // scrolling and show no spinner.
        if (current_page == 1) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing  = true
        }

        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE

        // Principals get the principal list endpoint and everyone else gets the teacher list
        // endpoint. Both return the same model and are handled the same way.
        if (SharedPrefManager.getInstance(requireContext()).user.isUserPrincipal) {
            context?.let { APIClient.getInstance()!!.getClient(it) }!!
                .create(APIInterface::class.java).getEdiaryPrincipalList(current_page)
                .enqueue(object : Callback<APIInterface.Model.GetEDiaryTeacherList> {
                    override fun onResponse(
                        call: Call<APIInterface.Model.GetEDiaryTeacherList>,
                        response: Response<APIInterface.Model.GetEDiaryTeacherList>
                    ) {
                        // The response may arrive after the view is destroyed. Returning here
                        // stops requireView from throwing in that case.
                        if (view == null) return
                        if (current_page == 1) {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                                ?.isRefreshing = false
                        }
                        isLoading = false
                        if (response.isSuccessful) {
                            // A successful HTTP response whose body has success false leaves the
                            // list unchanged and shows nothing.
                            if (response.body()!!.success) {
                                mValues = response.body()!!.data.data
                                page_count = response.body()!!.data.page_count
                                current_page = response.body()!!.data.current_page
                                last_page = response.body()!!.data.last_page

                                // The end is reached when the server says this is the last page,
                                // or when the page came back short. Example: page_count 10,
                                // current_page 3, last_page 5, and 7 items returned. Because 7 <
                                // 10, isLastPage is set to true.
                                if (current_page == last_page || mValues.size < page_count) {
                                    isLastPage = true
                                    mAdapter?.setHasLoading(false)
                                } else {
                                    mAdapter?.setHasLoading(true)
                                }

                                mAdapter?.addData(mValues)

                                if (mAdapter?.getCount() == 0) {
                                    if (isLastPage) {

                                    }
                                }
                            }
                        } else {
                            // The no-data text is shown only for an unsuccessful HTTP response. It
                            // is hidden again at the start of every request.
                            requireView().findViewById<TextView>(R.id.textViewNoData)
                                ?.visibility = View.VISIBLE
                        }
                    }

                    override fun onFailure(
                        call: Call<APIInterface.Model.GetEDiaryTeacherList>,
                        t: Throwable
                    ) {
                        if (view == null) return
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =  false
                        isLoading = false
                        // This rolls back the increment made by loadMoreItems, so the next scroll
                        // retries the same page. Example: page 3 fails, current_page goes back to
                        // 2, and the next scroll asks for page 3 again. Page 1 is never
                        // decremented.
                        if (current_page > 1) current_page -= 1
                        context?.let {
                            Toasty.error(
                                it, R.string.no_network_message,
                                Toasty.LENGTH_SHORT, true
                            ).show()

                        }
                    }
                })
        } else {

            // The teacher endpoint, whose callbacks mirror the principal branch above step for
            // step.
            context?.let { APIClient.getInstance()!!.getClient(it) }!!
                .create(APIInterface::class.java).getEdiaryTeacherList(current_page)
                .enqueue(object : Callback<APIInterface.Model.GetEDiaryTeacherList> {
                    override fun onResponse(
                        call: Call<APIInterface.Model.GetEDiaryTeacherList>,
                        response: Response<APIInterface.Model.GetEDiaryTeacherList>
                    ) {
                        if (view == null) return
                        if (current_page == 1) {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                                ?.isRefreshing = false
                        }
                        isLoading = false
                        if (response.isSuccessful) {
                            if (response.body()!!.success) {
                                mValues = response.body()!!.data.data
                                page_count = response.body()!!.data.page_count
                                current_page = response.body()!!.data.current_page
                                last_page = response.body()!!.data.last_page

                                // Same end-of-list rule as the principal branch: the last page
                                // reported, or fewer than page_count items.
                                if (current_page == last_page || mValues.size < page_count) {
                                    isLastPage = true
                                    mAdapter?.setHasLoading(false)
                                } else {
                                    mAdapter?.setHasLoading(true)
                                }

                                mAdapter?.addData(mValues)

                                if (mAdapter?.getCount() == 0) {
                                    if (isLastPage) {

                                    }
                                }
                            }
                        } else {
                            requireView().findViewById<TextView>(R.id.textViewNoData)
                                ?.visibility = View.VISIBLE
                        }
                    }

                    override fun onFailure(
                        call: Call<APIInterface.Model.GetEDiaryTeacherList>,
                        t: Throwable
                    ) {
                        if (view == null) return
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                            false
                        isLoading = false
                        // Rolls back a failed page load so that scrolling retries it, as in the
                        // principal branch.
                        if (current_page > 1) current_page -= 1
                        context?.let {
                            Toasty.error(
                                it, R.string.no_network_message,
                                Toasty.LENGTH_SHORT, true
                            ).show()

                        }

                    }
                })
        }
    }

    /**
     * Sets up a vertical list, the adapter with its tap and long-press handlers, and the
     * pagination listener. It must run after the view exists, because it uses requireView.
     */
    fun setUpRecyclerView() {

        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager

        mAdapter = EDiaryTeacherAdapter(object : EDiaryTeacherAdapter.OnListClickListener {
            override fun onListClick(item: EdiaryModel, pos: Int) {
                val bundle = Bundle()
                // The tapped entry is passed to the detail screen as a Serializable under the key
                // "e_diary".
                bundle.putSerializable("e_diary", item)
                findNavController().navigate(R.id.action_EDiaryListViewTeacherFragment_to_teacherDescriptionFragment, bundle)
            }

            // A long press asks for confirmation. Only Yes sends the delete, with the entry's id
            // and its list position captured at the time of the press.
            override fun onListLongPress(item: EdiaryModel, pos: Int) {
                val alert: AlertDialog.Builder = AlertDialog.Builder(activity!!)
                alert.setMessage("Are you sure you want to delete?").setTitle("Delete !")
                alert.setPositiveButton("Yes",
                    DialogInterface.OnClickListener { di, which ->
                        deleteEdiary(item.id, pos)
                    })

                alert.setNegativeButton("No",
                    DialogInterface.OnClickListener { di, which ->
                    })

                var dialog : AlertDialog = alert.create();
                dialog.show()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .addOnScrollListener(object : PaginationScrollListener(layoutManager) {
                // The pagination listener reads these two flags to decide whether to call
                // loadMoreItems.
                override fun isLastPage(): Boolean {
                    return isLastPage
                }

                override fun isLoading(): Boolean {
                    return isLoading
                }

                override fun loadMoreItems() {
                    // Setting isLoading before the request starts keeps further scroll events from
                    // asking for the same page again.
                    isLoading = true

                    //init service and load data
                    current_page += 1
                    getEdiaryTeacherList()
                }
            })
    }

    /**
     * Deletes an entry on the server. The row at pos is removed from the adapter only when the
     * body reports success; otherwise the server's message is shown.
     */
    fun deleteEdiary(id: Int, pos: Int) {
        context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)
            .deleteEdiary(id)
            .enqueue(object : Callback<APIInterface.Model.DeleteResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.DeleteResult>,
                    response: Response<APIInterface.Model.DeleteResult>
                ) {
                    if (response.isSuccessful) {
                        if (response.body()!!.success) {
                            mAdapter?.removeEDiary(pos)
                        } else {
                            Toast.makeText(
                                context,
                                response.body()!!.message, Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        // Any non-2xx status gets a fixed "Failed to delete" toast. The row stays
                        // in the list.
                        Toast.makeText(
                            context,
                            "Failed to delete", Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Network or conversion failures show the shared no-network toast, and the list is
                // left as it was.
                override fun onFailure(call: Call<APIInterface.Model.DeleteResult>, t: Throwable) {
                    context?.let {
                        Toasty.error(
                            it, R.string.no_network_message,
                            Toasty.LENGTH_SHORT, true
                        ).show()
                    }
                }
            })
    }

    companion object {

        /**
         * Creates the fragment with no arguments. All of its state is built in onActivityCreated.
         */
        @JvmStatic
        fun newInstance(
        ) =
            EDiaryListViewTeacherFragment().apply {

            }
    }
}
