/*
 * Shows one student's online classes as a list that can be refreshed and opened for playback. The
 * student arrives in the launching Intent, and every load (on start, on the retry button and on
 * swipe-to-refresh) goes through getOnlineClasses with that student's id. The Retrofit callback
 * stores the returned classes in mValues and builds a fresh adapter and click listener on each
 * response. Tapping a row starts OnlineClassPlayerActivity with both the student and the chosen
 * class.
 */
package com.valvirix.sactin.eLearn.student

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetOnlineClassResult
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentOnlineClassesOldActivity : AppCompatActivity() {

    /**
     * Holds the last successfully loaded classes; it is swapped for a new list on each successful
     * response.
     */
    var mValues: ArrayList<OnlineClassModel> = ArrayList()
    private lateinit var listener : OnListClickListener
    private lateinit var mAdapter: OnlineClassesStudentOldAdapter
    lateinit var selected_student : StudentModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_onlineclasses_old)

        // The extra must be present and be a StudentModel, or this cast throws and the screen
        // cannot open.
        selected_student =  intent.getSerializableExtra("selected_student") as StudentModel

        setSupportActionBar(findViewById(R.id.toolbarLayout))
        getOnlineClasses(selected_student.id)

        findViewById<Button>(R.id.buttonRetry).setOnClickListener {
            getOnlineClasses(selected_student.id)
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getOnlineClasses(selected_student.id)
        }

    }

    /**
     * Clears both message views and shows the spinner before the request, so only the outcome of
     * this call decides which message appears.
     */
    private fun getOnlineClasses(studentID: Int) {
        findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE
        findViewById<View>(R.id.layout_no_network)?.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
        val apiService: APIInterface =
            APIClient.getInstance()!!.getClient(this@StudentOnlineClassesOldActivity)
                .create(APIInterface::class.java)
        val call: Call<GetOnlineClassResult> = apiService.getOnlineClassesStudent(studentID)
        call.enqueue(object :
            Callback<GetOnlineClassResult> {
            override fun onResponse(
                call: Call<GetOnlineClassResult>,
                response: Response<GetOnlineClassResult>
            ) {
                // The spinner is stopped before the result is checked, so it ends on every HTTP
                // status, not just on success.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                // On an error status mValues is not touched, so the list from an earlier load is
                // shown again. If the first load fails this way, the list is empty and the no-data
                // text appears.
                if (response.isSuccessful) {
                    response.body().let {
                        mValues = response.body()!!.data
                    }
                }
                if (mValues.size == 0) {
                    findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                }
                // Each row tap passes the row's class and the current student to the player screen
                // under the keys "class" and "student".
                listener = object :
                    OnListClickListener {
                    override fun onListClick(item: OnlineClassModel) {

                        Log.d("clicked", "clicked")
                        val i =
                            Intent(
                                this@StudentOnlineClassesOldActivity,
                                OnlineClassPlayerActivity::class.java
                            )
                        i.putExtra(
                            "student",
                            selected_student
                        )
                        i.putExtra("class", item)
                        startActivity(i)
                    }

                }
                findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager =
                    LinearLayoutManager(
                        this@StudentOnlineClassesOldActivity,
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)
                // A new adapter is built around the current mValues on every response instead of
                // updating the old one.
                mAdapter = OnlineClassesStudentOldAdapter(
                    mValues,
                    listener
                )
                findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
            }

            // This covers transport errors only, not HTTP error statuses. The current list is left
            // as it is and the no-network layout, which holds the retry button, is shown.
            override fun onFailure(call: Call<GetOnlineClassResult>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                findViewById<View>(R.id.layout_no_network)?.visibility = View.VISIBLE
                call.cancel()
            }
        })
    }

    interface OnListClickListener {
        fun onListClick(item: OnlineClassModel)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like the system back button.
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
