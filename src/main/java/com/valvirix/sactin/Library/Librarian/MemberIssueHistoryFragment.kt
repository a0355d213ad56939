/*
 * Shows the issue history of one book as a vertical, divided list fetched from the server.
 * newInstance stores the book in the fragment arguments, onCreateView builds the toolbar and list,
 * and onActivityCreated reads the book back and calls getIssuedList. getIssuedList sends an
 * asynchronous request keyed by the book's id and, on success, fills a new adapter.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetMemberIssuedResult
import com.valvirix.sactin.Library.BookIssueModel
import com.valvirix.sactin.R

import kotlin.jvm.JvmStatic

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MemberIssueHistoryFragment : Fragment() {

    /**
     * Shared key: newInstance writes the book under it and onActivityCreated reads it, so both
     * must use the same string.
     */
    private val ARG_PARAM1 = "book_details"
    /**
     * Assigned in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bookdetails: LibraryBookModel
    /**
     * Assigned in onCreateView, which runs before getIssuedList, so the response callback can set
     * its adapter.
     */
    lateinit var recyclerView : RecyclerView
    lateinit var  toolBarLayout: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_member_issue_history, container, false)
        toolBarLayout = view.findViewById(R.id.toolBarLayout)
        // The navigation icon hands back handling to the host activity, leaving this screen.
        toolBarLayout.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        recyclerView = view.findViewById(R.id.recyclerView)
        //-----------------------------------BEGIN-----RECYCLER VIEW ----------------------------
        recyclerView.layoutManager = LinearLayoutManager(
            activity,
            RecyclerView.VERTICAL,
            false
        )
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                recyclerView.context, DividerItemDecoration.VERTICAL
            )
        )
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The arguments must hold a LibraryBookModel under the key; if the value is missing, the
        // non-null cast throws.
        bookdetails = arguments?.getSerializable(ARG_PARAM1) as LibraryBookModel

        getIssuedList()
    }

     fun getIssuedList() {
        val activity = activity
        var call: Call<GetMemberIssuedResult>?=null
        // If the fragment is detached, call stays null, no request is sent and the list stays
        // empty.
        if (activity != null) {
            val apiClient = APIClient.getInstance()!!
            val retrofit = apiClient.getClient(activity)
            val apii = retrofit.create(APIInterface::class.java)
             call = apii.getMemberIssuedList(bookdetails.id)
        }
        call?.enqueue(object : Callback<GetMemberIssuedResult> {
            override fun onResponse(
                call: Call<GetMemberIssuedResult>, response: Response<GetMemberIssuedResult>
            ) {
                // Non-2xx responses are ignored, so nothing is shown.
                if (response.isSuccessful()) {
                    val adapter = MemberIssueHistoryAdapter(object : MemberIssueHistoryAdapter.OnListClickListener{
                        override fun onlistclicked(item: BookIssueModel) {
                        }

                    })
                    // Each successful response gets a fresh adapter; the body is assumed non-null
                    // and its data is added after attaching.
                    recyclerView.adapter = adapter
                    adapter.addData(response.body()!!.data)
                }
            }

            override fun onFailure(call: Call<GetMemberIssuedResult>, t: Throwable) {
                // On network failure, the call is cancelled and no error is shown.
                call.cancel()
            }

        })
    }

    companion object {
        @JvmStatic
        fun newInstance(book_details: LibraryBookModel) =
            MemberIssueHistoryFragment().apply {
                arguments = Bundle().apply {
                    // Inside apply, ARG_PARAM1 resolves against the new fragment instance.
                    putSerializable(ARG_PARAM1, book_details)
                }
            }
    }
}
