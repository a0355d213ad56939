/*
 * Receives the online class list for OnlineClassListActivity and rebuilds its RecyclerView from
 * the activity's mValues. Both outcomes end the swipe-refresh indicator. A failure only adds a
 * network error toast and leaves the list as it was.
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineClassListActivityGetClassesClosure(val activity: OnlineClassListActivity) :
    Callback<APIInterface.Model.GetOnlineClassResult> {

    override fun onResponse(
        call: Call<APIInterface.Model.GetOnlineClassResult>,
        response: Response<APIInterface.Model.GetOnlineClassResult>
    ) {
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (response.isSuccessful) {
            // Appends to mValues rather than replacing it, so anything mValues already held stays
            // in front of the new classes.
            activity.mValues.addAll(response.body()!!.data)
        }
        // This path only ever shows the no-data text; it never hides it when classes arrive.
        if (activity.mValues.isEmpty()) {
            activity.findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
        }
        // Every response sets a new adapter and layout manager, and clicks go to a listener built
        // around this callback.
        activity.mAdapter = OnlineClassesAdapter(activity.mValues, OnlineClassListActivityGetClassesOnResponseClosure1x1(this))
        val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = activity.mAdapter
    }

    override fun onFailure(call: Call<APIInterface.Model.GetOnlineClassResult>, t: Throwable) {
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        Toasty.error(activity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
    }
}
