/*
 * Receives the result of the assessment list request for one fragment: every outcome stops its
 * swipe-refresh spinner, and only a successful HTTP response replaces the RecyclerView adapter
 * with one built from the body's data.
 */
package com.valvirix.sactin.Assessment

import com.valvirix.sactin.Api.APIInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherAssessmentCallback(val fragment: TeacherAssessmentFragment) : Callback<APIInterface.Model.GetAssessmentResult> {
    override fun onResponse(
        call: Call<APIInterface.Model.GetAssessmentResult>,
        response: Response<APIInterface.Model.GetAssessmentResult>
    ) {
        fragment.swipeRefreshLayout.isRefreshing = false

        if (response.isSuccessful) {

            fragment.swipeRefreshLayout.isRefreshing = false

            // The listener keeps this callback so it can reach the fragment when a row is tapped.
            var listClickListener = AssessmentItemClickListener(this)
            var adapter = AssessmentAdapter(response.body()!!.data, listClickListener)
            fragment.recyclerView.adapter = adapter

        }
    }

    override fun onFailure(call: Call<APIInterface.Model.GetAssessmentResult>, t: Throwable) {
        fragment.swipeRefreshLayout.isRefreshing = false
        call.cancel()
    }

}
