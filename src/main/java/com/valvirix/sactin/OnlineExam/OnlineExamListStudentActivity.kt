/*
 * Shows online exams in a swipeable pager with one tab per student returned by the API's
 * getChildren call, fetched through the cache client. A successful response replaces childrenList,
 * and setTabwithChildren then builds one OnlineExamsStudentFragment per student, titles each tab
 * with the student's name and moves to the tab matching the "student_id" intent extra.
 * Unsuccessful responses and network failures show an error layout, and its retry button repeats
 * the fetch.
 */
package com.valvirix.sactin.OnlineExam

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import kotlinx.android.synthetic.main.activity_student_online_exams.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineExamListStudentActivity : AppCompatActivity() {

    /**
     * Replaced as a whole by each successful fetch; it starts empty, so an unsuccessful first
     * response builds a pager with no tabs.
     */
    var childrenList: ArrayList<StudentModel> = arrayListOf()
    /**
     * Read from the launching intent's "student_id" extra and -1 when absent; it is used only to
     * pick which tab opens first.
     */
    var selected_student_id = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_online_exams)
        selected_student_id = intent.getIntExtra("student_id", -1)
        setSupportActionBar(toolbarLayout)
        // Retry hides the error layout before refetching; if the fetch fails again, the callback
        // shows the layout again.
        buttonRetry.setOnClickListener {
            layout_no_network.visibility = View.GONE
            getParentChildren()
        }
        getParentChildren()
    }

    /**
     * Creates a fresh adapter on every call, so a repeated fetch replaces the tabs rather than
     * appending to them; tab order follows childrenList order.
     */
    private fun setTabwithChildren() {
        val myViewPagerAdapter = CustomViewPagerAdapter(supportFragmentManager)
        for (student in childrenList) {
            val myfragment = OnlineExamsStudentFragment()
            val bundle = Bundle()
            // Each fragment receives its own student as the serialized "selected_student"
            // argument.
            bundle.putSerializable("selected_student", student)
            myfragment.arguments = bundle
            myViewPagerAdapter.addFragment(myfragment, student.student_name)
        }
        viewPager.adapter = myViewPagerAdapter
        tablayout.setupWithViewPager(viewPager)
        val selected_student = SMSUtils.findSelectedStudent(childrenList, selected_student_id)
        // indexOf returns -1 when the student returned by findSelectedStudent is not an element of
        // childrenList.
        val selected_student_index = childrenList.indexOf(selected_student)
        viewPager.setCurrentItem(selected_student_index)
    }

    private fun getParentChildren() {
        progressBar.visibility = View.VISIBLE
        APIClient.getInstance()!!.getCacheClient(this)!!.create(APIInterface::class.java).getChildren().enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.ParentStudentListResult>,
                response: Response<APIInterface.Model.ParentStudentListResult>
            ) {
                progressBar.visibility = View.GONE
                // On an unsuccessful HTTP status the list is left as it was, but
                // setTabwithChildren still runs below. The pager is then rebuilt from the previous
                // list, which is empty on the first load, while the error layout is shown.
                if (response.isSuccessful) {
                    childrenList = response.body()!!.data
                } else {
                    textViewErrorContent.text = getString(R.string.something_went_wrong_content)
                    textViewErrorTitle.text = getString(R.string.something_went_wrong_title)
                    imageViewError.setImageResource(R.drawable.ic_server_error)
                    layout_no_network.visibility = View.VISIBLE
                }
                setTabwithChildren()
            }

            override fun onFailure(
                call: Call<APIInterface.Model.ParentStudentListResult>,
                t: Throwable
            ) {
                progressBar.visibility = View.GONE
                textViewErrorContent.text = getString(R.string.no_connection_content)
                textViewErrorTitle.text = getString(R.string.no_connection_title)
                imageViewError.setImageResource(R.drawable.ic_sad_kid)
                layout_no_network.visibility = View.VISIBLE
                // Unlike onResponse, this path does not rebuild the tabs; only the retry button
                // starts another fetch.
                call.cancel()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts the same as the back button.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
