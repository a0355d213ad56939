/*
 * Shows a pull-to-refresh list of notices fetched from the API and decides where a tapped notice
 * leads. onActivityCreated sets up the toolbar, the refresh gesture and the add button, then
 * starts the first fetch. getNotifictaions runs for both the first load and every refresh. Each
 * response, successful or not, rebuilds the adapter from mValues together with a new click
 * listener.
 */
package com.valvirix.sactin.Notice

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.NotificationListResult
import com.valvirix.sactin.Notification.NotificationMediaPlayerActivity
import com.valvirix.sactin.Notification.NotificationModel
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.fragment_notice_list.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NoticeListFragment : Fragment() {
    /**
     * Holds the last list received from the server and starts empty. An unsuccessful response
     * leaves it unchanged, so the rebuilt adapter then shows the previous items again.
     */
    private var mValues: List<NotificationModel> = ArrayList()
    var mAdapter: NoticeListAdapter? = null
    private var listener: OnListClickListener? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notice_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val manager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = manager
        // The toolbar belongs to the host activity, so it is looked up there, and its navigation
        // icon acts as the back button.
        var toolbarLayout: Toolbar? = activity?.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)
        toolbarLayout?.setNavigationOnClickListener {
            activity?.onBackPressed();
        }
        var toolbar: Toolbar?=null
        activity?.let {
            toolbar=it.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)
        }
        toolbar?.let {
            it.title="Notice"
        }
        // A pull gesture runs the same fetch as the initial load.
        swipeRefreshLayout.setOnRefreshListener {
          getNotifictaions()
        }
        getNotifictaions()

        fabAdd.setOnClickListener {
          findNavController().navigate(R.id.action_noticeListFragment_to_createNoticeTitleFragment)
        }
    }

    private fun getNotifictaions() {
        // Hide the empty message and show the spinner before the request. The response and failure
        // callbacks turn the spinner off again.
        textViewNoData.visibility=View.GONE
        swipeRefreshLayout.isRefreshing=true
        val apiInterface =
                activity?.let { APIClient.instance!!.getClient(it) }!!.create(APIInterface::class.java)
        apiInterface.getNotifictaions()?.enqueue(object : Callback<NotificationListResult> {
            override fun onResponse(
                call: Call<NotificationListResult>,
                response: Response<NotificationListResult>
            ) {
                swipeRefreshLayout?.isRefreshing=false
                if (response.isSuccessful) {
                    mValues=response.body()?.data!!
                    // A list with zero items leaves the recycler empty and shows the no-data text
                    // in its place.
                    if(mValues.size==0)
                        textViewNoData?.visibility=View.VISIBLE
                } else {
                    textViewNoData?.visibility=View.VISIBLE
                }
                // A non-empty video_link opens the media player, with the link and the title
                // passed as extras. A null or empty link instead navigates to the description
                // screen and passes the whole item under Notification_Model.
                listener=object :OnListClickListener{
                override fun onListClick(item: NotificationModel) {
                    Log.d("clicked","clicked")
                    if(!item.video_link.isNullOrEmpty()){
                        val intent=Intent(activity,NotificationMediaPlayerActivity::class.java)
                        intent.putExtra("video_link",item.video_link)
                        intent.putExtra("notification_title",item.title)
                        startActivity(intent)
                    }else{
                        findNavController().navigate(R.id.action_noticeListFragment_to_noticeDescriptionFragment, bundleOf("Notification_Model" to item))
                    }

                }
            }
                // A new adapter is created for every response rather than updating the existing
                // one.
                mAdapter = NoticeListAdapter(mValues, listener)
              recyclerView?.adapter = mAdapter
            }
            override fun onFailure(call: Call<NotificationListResult>, t: Throwable) {
                // The callback can arrive after the fragment has left its activity, so the views
                // are touched only while an activity is still attached.
                if (activity != null) {
                    swipeRefreshLayout.isRefreshing=false
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                    call.cancel()
                }
            }
        })
    }

    /**
     * This listener is handed to NoticeListAdapter. The implementation built in onResponse decides
     * what a tapped notice opens.
     */
    interface OnListClickListener{
        fun onListClick(item:NotificationModel)
    }

}
