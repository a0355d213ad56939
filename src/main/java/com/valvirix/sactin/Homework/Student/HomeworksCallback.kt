/*
 * Retrofit callback that fills a student homework list fragment once the homework request ends. On
 * a response it stops the refresh spinner, stores the returned list in the fragment's mValues,
 * shows the no-data label when that list is empty, sets a click listener that opens the details
 * screen, and attaches a new adapter. On failure it stops the spinner and shows the no-network
 * layout. Both paths return at once if the fragment no longer has a view.
 */
package com.valvirix.sactin.Homework.Student

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeworksCallback(private val fragment: StudentHomeworksFragment) : Callback<APIInterface.Model.HomeWorkResult> {
    override fun onResponse(
        call: Call<APIInterface.Model.HomeWorkResult>,
        response: Response<APIInterface.Model.HomeWorkResult>
    ) {
        // The request can finish after the fragment's view is destroyed, and requireView below
        // would then throw.
        if (fragment.view == null) return
        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.apply { isRefreshing = false }
        if (response.isSuccessful) {
            // On an unsuccessful response mValues keeps whatever it held before, so the list shows
            // that earlier data.
            fragment.mValues = response.body()!!.data
        }
        if (fragment.mValues.size == 0) {
            fragment.requireView().findViewById<TextView>(R.id.textViewNoData)?.apply { visibility = View.VISIBLE }
        }

        fragment.listener = object : StudentHomeworksFragment.OnListClickListener {
            override fun onListClick(item: HomeWorkModel, position: Int) {
                Log.d("clicked", "clicked")
                // The chosen item reaches the details screen through a field on its class, and
                // only the student id travels in the intent.
                HomeWorkDetailsStudentActivity.mDetails = item
                val intent = Intent(
                    fragment.context,
                    HomeWorkDetailsStudentActivity::class.java
                )
                intent.putExtra("student_id", fragment.selected_student.id)
                fragment.startActivity(intent)

            }
        }

        fragment.requireView().findViewById<RecyclerView>(R.id.recyclerViewHomework)?.apply { layoutManager = LinearLayoutManager(fragment.context, RecyclerView.VERTICAL, false) }
        fragment.requireView().findViewById<RecyclerView>(R.id.recyclerViewHomework)?.apply { setHasFixedSize(true) }
        // The listener is assigned first so that this adapter receives the one just created.
        fragment.mAdapter = HomeWorkStudentAdapter(fragment.mValues, fragment.listener)
        fragment.requireView().findViewById<RecyclerView>(R.id.recyclerViewHomework)?.apply { adapter = fragment.mAdapter }
    }

    override fun onFailure(
        call: Call<APIInterface.Model.HomeWorkResult>,
        t: Throwable
    ) {
        if (fragment.view == null) return
        fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.apply { isRefreshing = false }
        fragment.requireView().findViewById<View>(R.id.layout_no_network)?.apply { visibility = View.VISIBLE }

        call.cancel()
    }

}
