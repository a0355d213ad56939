/*
 * Shows the teacher's subjects in a two-column grid loaded from the API, plus shortcuts to other
 * online-class screens. onCreate first fills the grid with a shimmer placeholder. It then calls
 * getSubjects, which fetches asynchronously and, on any HTTP response, hands off to setupSubjects
 * to replace the placeholder with the real adapter. On a network failure, an indefinite snackbar
 * offers a retry that runs getSubjects again, as pull-to-refresh also does. The callback and
 * setupSubjects share class_subjects, which must be assigned before the adapter is built.
 */
package com.valvirix.sactin.eLearn.teacher

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.TeacherSubjectResult
import com.valvirix.sactin.Conference.ChooseClassRoomActivity
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.ShimmerAdapter
import com.google.android.material.snackbar.Snackbar

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_elearn_teacher.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ELearnTeacherActivity : AppCompatActivity() {

    private lateinit var subjectsAdapter: TeacherSubjectsAdapter
    /**
     * The response data replaces this whole list rather than being added to it, so setupSubjects
     * always builds its adapter from the latest successful result.
     */
    private var class_subjects: ArrayList<SubjectModel> = ArrayList()
    /**
     * Kept as a field so a later failure can reuse the existing snackbar if the scroll view is
     * unavailable.
     */
    private var networkSnackbar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elearn_teacher)
        setSupportActionBar(toolbarLayout)

        // The placeholder stays until setupSubjects swaps in the real adapter, even if the request
        // fails.
        showSubjectsShimmerList()

        swipeRefreshLayout.setOnRefreshListener {
            getSubjects()
        }

        getSubjects()
        // Lets the grid scroll together with the surrounding scroll view instead of scrolling on
        // its own.
        ViewCompat.setNestedScrollingEnabled(recyclerViewSubjects, false)
        fabNewClass.setOnClickListener {
            val intent = Intent(this, AddOnlineClassActivity::class.java)
            startActivity(intent)
        }

        layout_all_onlineclasses.setOnClickListener {
            val intent = Intent(this, OnlineClassListTeacherActivity::class.java)
            startActivity(intent)
        }

        buttonPreviousClasses.setOnClickListener {
            val intent = Intent(this, OnlineClassListOldTeacherActivity::class.java)
            startActivity(intent)
        }

        layout_class_room.setOnClickListener {
            val intent = Intent(this, ChooseClassRoomActivity::class.java)
            startActivity(intent)
        }


    }

    /**
     * Creates a new adapter on every call, so each refresh replaces whatever adapter was there
     * before. The empty-state label is only ever shown here, and getSubjects hides it before each
     * fetch.
     */
    private fun setupSubjects() {
        if (class_subjects.size == 0) {
            textViewNoSubjects?.visibility = View.VISIBLE
        }

        val mListener: TeacherSubjectsAdapter.OnListClickListener =
            object : TeacherSubjectsAdapter.OnListClickListener {
                override fun onListClick(item: SubjectModel) {
                    val intent = Intent(this@ELearnTeacherActivity, TeacherSubjectHomeActivity::class.java)
                    // The subject goes into the Intent as an extra, so SubjectModel has to be
                    // Serializable or Parcelable.
                    intent.putExtra("selected_subject", item)
                    startActivity(intent)

                }
            }

        val glm = GridLayoutManager(this, 2)
        recyclerViewSubjects?.layoutManager = glm
        recyclerViewSubjects?.setHasFixedSize(true)
        subjectsAdapter = TeacherSubjectsAdapter(class_subjects, mListener)
        recyclerViewSubjects?.adapter = subjectsAdapter
    }

    private fun getSubjects() {
        // Hides any stale empty-state message while the reload is in flight.
        textViewNoSubjects?.visibility = View.GONE
        val retrofit = APIClient.getInstance()!!.getClient(this)
        val request = retrofit.create(APIInterface::class.java)
        val call = request.getTeacherSubjectList()
        call.enqueue(object : Callback<TeacherSubjectResult?> {
            override fun onResponse(call: Call<TeacherSubjectResult?>, response: Response<TeacherSubjectResult?>) {
                // The refresh spinner is stopped in both callbacks.
                swipeRefreshLayout?.setRefreshing(false)
                if (response.isSuccessful) {
                    // If the response is unsuccessful, the previous list is kept. For example, a
                    // failing first load leaves the list at size 0, so setupSubjects shows the
                    // no-subjects label.
                    class_subjects = response.body()!!.data

                }
                setupSubjects()
            }

            override fun onFailure(call: Call<TeacherSubjectResult?>, t: Throwable) {
                swipeRefreshLayout?.setRefreshing(false)
                showNetworkError()
                call.cancel()
            }


        })
    }


    private fun showNetworkError() {
        // A new snackbar is only made when the scroll view exists; otherwise the previously stored
        // one, if any, is shown again.
        nestedScrollView?.let { Snackbar.make(it, "Unable to Connect, Check your Internet Connection", Snackbar.LENGTH_INDEFINITE) }
            ?.also { networkSnackbar = it }
        networkSnackbar?.setAction("RETRY") { getSubjects() }
        networkSnackbar?.show()
    }

    private fun showSubjectsShimmerList() {
        val glm = GridLayoutManager(this, 2)
        recyclerViewSubjects?.layoutManager = glm
        recyclerViewSubjects?.setHasFixedSize(true)
        // Shows six placeholder cells in the same two-column layout the real grid uses.
        recyclerViewSubjects?.adapter = ShimmerAdapter(R.layout.shimmer_layout_class_subject, 6)
    }

    override
    fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar's home button behaves like the back button.
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
