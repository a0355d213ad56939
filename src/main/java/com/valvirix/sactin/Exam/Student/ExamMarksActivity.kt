/*
 * Shows one tab per child returned by getChildren, each tab holding an ExamTypesFragment given
 * that child's StudentModel. onCreate, and every retry tap, call getParentChildren, which fetches
 * through the cache client. On an HTTP response the callback either stores the list or shows the
 * error layout, then rebuilds the pager from childrenList. A network failure only shows the error
 * layout, and the retry button restarts the fetch.
 */
package com.valvirix.sactin.Exam.Student

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.ParentStudentListResult
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import kotlinx.android.synthetic.main.activity_exam_marks.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExamMarksActivity : AppCompatActivity() {
    /**
     * Replaced only by a successful response, so it stays empty until the first success.
     */
    var childrenList = arrayListOf<StudentModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_marks)
        setSupportActionBar(toolbarLayout)
        // Hides the error layout before refetching; the next response builds a new adapter that
        // replaces the old tabs.
        buttonRetry.setOnClickListener {
            layout_no_network.visibility = View.GONE
            getParentChildren()
        }

        getParentChildren()
    }

    private fun setTabwithChildren() {
        val adapter = CustomViewPagerAdapter(supportFragmentManager)
        for (obj in childrenList) {
            val fragment = ExamTypesFragment()
            val args = Bundle()
            // Each fragment reads its student under the "selected_student" key, and student_name
            // becomes the tab title.
            args.putSerializable("selected_student", obj)
            fragment.arguments = args
            adapter.addFragment(fragment, obj.student_name)
        }
        viewPager.adapter = adapter
        // Tab labels come from the adapter's page titles, so this must run after the adapter is
        // set.
        tablayout.setupWithViewPager(viewPager);
    }

    private fun getParentChildren() {
        progressBar.visibility = View.VISIBLE
        val apiInterface: APIInterface = APIClient.getInstance()!!.getCacheClient(this@ExamMarksActivity)!!
                .create(APIInterface::class.java)
        apiInterface.getChildren().enqueue(object : Callback<ParentStudentListResult> {
            override fun onResponse(call: Call<ParentStudentListResult>, response: Response<ParentStudentListResult>) {
                progressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    childrenList = response.body()!!.data
                } else {
                    textViewErrorContent.text = getString(R.string.something_went_wrong_content)
                    textViewErrorTitle.text = getString(R.string.something_went_wrong_title)
                    imageViewError.setImageResource(R.drawable.ic_server_error)
                    layout_no_network.visibility = View.VISIBLE
                }
                // Runs after both success and HTTP error; after an error it rebuilds the tabs from
                // whatever childrenList already held.
                setTabwithChildren()
            }

            override fun onFailure(call: Call<ParentStudentListResult>, t: Throwable) {
                progressBar.visibility = View.GONE
                textViewErrorContent.text = getString(R.string.no_connection_content)
                textViewErrorTitle.text = getString(R.string.no_connection_title)
                imageViewError.setImageResource(R.drawable.ic_sad_kid)
                layout_no_network.visibility = View.VISIBLE
                call.cancel()
            }

        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like the back button.
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
