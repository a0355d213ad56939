/*
 * Lists the latest notices and reloads them on first display, on the retry button and on
 * swipe-to-refresh. Each load hides the empty and offline views and shows the spinner. The
 * callback then shows the list or reveals the empty or offline view, and does nothing once the
 * fragment has no activity. After a response it rebuilds the click listener, updates the host's
 * badge and flash-news text from today's notices, and sets a new adapter.
 */
package com.valvirix.sactin.Notification

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.MainActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationFragment : androidx.fragment.app.Fragment() {

    private var listener: OnListClickListener? = null
    private var flashnewscontent = ""


    /**
     * Replaced by each successful response and left as it was otherwise; showCountBadge and the
     * adapter both read it.
     */
    var mValues: List<NotificationModel> =  ArrayList()


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_notifictaion, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.buttonRetry).setOnClickListener {
            getNotifictaions()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getNotifictaions()
        }
        getNotifictaions()

    }

    private fun getNotifictaions() {
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility= View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<View>(R.id.layout_no_network).visibility= View.GONE
        // Without an attached activity no client can be built, and the else branch throws instead
        // of loading.
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }
        if (retrofit != null) {
            retrofit.create(APIInterface::class.java).getNoticeBoardLatest().enqueue(object : Callback<APIInterface.Model.NotificationListResult> {
                override fun onResponse(call: Call<APIInterface.Model.NotificationListResult>, response: Response<APIInterface.Model.NotificationListResult>) {
                    // The reply may arrive after the fragment is detached; activity is then null
                    // and the view is not touched.
                    if (activity != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        if (response.isSuccessful){
                            mValues = response.body()!!.data
                            if (mValues.size == 0) {
                                requireView().findViewById<TextView>(R.id.textViewNoData).visibility= View.VISIBLE
                            }
                        } else {
                            // An error reply keeps the previous mValues, so the adapter below is
                            // rebuilt from the old list while the empty message is also shown.
                            requireView().findViewById<TextView>(R.id.textViewNoData).visibility= View.VISIBLE
                        }
                        listener= object : OnListClickListener {
                            override fun onListClick(item: NotificationModel) {
                                Log.d("clicked", "clicked")
                                val videoLink = item.video_link
                                // A missing or empty link marks a text notice, which reaches the
                                // details screen through its static field rather than through the
                                // intent.
                                if (videoLink == null || videoLink.isEmpty()) {
                                    NotificationDetailsActivity.seletedNotice =  item
                                    val intent = Intent(requireActivity(), NotificationDetailsActivity::class.java)
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(requireActivity(), NotificationMediaPlayerActivity::class.java)
                                    // The link and title travel to the player as intent extras
                                    // under these keys.
                                    intent.putExtra("video_link", item.video_link)
                                    intent.putExtra("notification_title", item.title)
                                    startActivity(intent)
                                }
                            }
                        }
                        // Runs on every response, so after an error reply the badge is recomputed
                        // from the list already held.
                        showCountBadge()
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
                        // A fresh adapter is created on each load and receives the listener built
                        // just above.
                        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = NotificationAdapter(mValues, listener)
                    }
                }
                override fun onFailure(call: Call<APIInterface.Model.NotificationListResult>, t: Throwable) {
                    if (activity != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        // Whatever list was already set stays in place behind the offline view.
                        requireView().findViewById<View>(R.id.layout_no_network).visibility= View.VISIBLE
                        call.cancel()
                    }
                }
            })
        }else{
            throw NullPointerException()
        }
    }


    interface OnListClickListener {
        fun onListClick(item: NotificationModel)
    }

    /**
     * Counts notices whose istoday() is true and joins their titles, each followed by a dotted
     * separator. With titles A, B and C where only A and C are today, the badge gets 2 and the
     * text is A, separator, C, separator. The host must be MainActivity, or the cast fails.
     */
    fun showCountBadge() {
        var messagecount = 0
        // Cleared first so repeated loads do not append to the previous text.
        flashnewscontent = ""
        for (item in mValues) {
            if (item.istoday()) {
                messagecount += 1
                flashnewscontent = flashnewscontent + item.title + "   ........   "
            }
        }
        val activity = activity
        // Skipped when detached, so the badge and flash text keep their last values.
        if (activity != null) {
            (activity as MainActivity).showCountBadge(messagecount, MainActivity.NOTIFICATION_POSITION)
            MainActivity.flash_news_content.value = flashnewscontent
        }
    }



}
