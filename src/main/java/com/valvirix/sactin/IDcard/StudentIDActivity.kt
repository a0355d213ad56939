/*
 * Fetches the parent's children from the API and shows one ID card page per child in a ViewPager
 * with tabs. onCreate reads the requested student id, wires the retry button and starts the
 * request. The callback either stores the returned list or fills the error panel, then builds the
 * pages and selects the requested child's tab. Retry hides the error panel and repeats the same
 * request.
 */
package com.valvirix.sactin.IDcard

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_student_id_card.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentIDActivity : AppCompatActivity() {

    /**
     * Replaced wholesale on a successful response; it starts empty, so pages built before any
     * successful load contain no tabs.
     */
    var childrenList : ArrayList<StudentModel> = ArrayList()
    /**
     * Stays -1 when the launching intent carries no "student_id" extra.
     */
    var selected_student_id = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_id_card)
        selected_student_id = intent.getIntExtra("student_id", -1)
        setSupportActionBar(findViewById(R.id.toolbarLayout))
        findViewById<Button>(R.id.buttonRetry).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<View>(R.id.layout_no_network).visibility = View.GONE
                getParentChildren()
            }

        })
        getParentChildren()
    }

    /**
     * Each child gets its own MyIDFragment carrying that child's model under the same
     * "selected_student" key MyIDFragment reads, with the student's name as the tab title.
     */
    private fun setTabwithChildren(){

        val adapter = CustomViewPagerAdapter(supportFragmentManager)
        for(model in childrenList){
            val fragment = MyIDFragment()
            val bundle = Bundle()
            bundle.putSerializable("selected_student", model)
            fragment.arguments = bundle
            adapter.addFragment(fragment, model.student_name)
        }

        viewPager.adapter = adapter
        tablayout.setupWithViewPager(viewPager)

        // Tab order follows childrenList, so the list index of the model
        // SMSUtils.findSelectedStudent returns picks the page; for example, if that model is third
        // in the list, page 2 is shown.
        val selected_child = SMSUtils.findSelectedStudent(childrenList, selected_student_id)
        val selected_index = childrenList.indexOf(selected_child)
        viewPager.setCurrentItem(selected_index)
    }

    private fun getParentChildren() {

        progressBar.visibility = View.VISIBLE
        // Built from the client APIClient.getCacheClient returns for this activity; each !! throws
        // if its call returns null.
        val cacheClient = APIClient.getInstance()!!.getCacheClient(this)!!.create(APIInterface::class.java)
        val studentListCall = cacheClient.getChildren()
        studentListCall.enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {

            override fun onResponse(
                call: Call<APIInterface.Model.ParentStudentListResult>,
                response: Response<APIInterface.Model.ParentStudentListResult>
            ) {
                progressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    // The !! throws if a successful response arrives without a body.
                    childrenList = response.body()!!.data
                }else{
                    textViewErrorContent.text = getString(R.string.something_went_wrong_content)
                    textViewErrorTitle.text = getString(R.string.something_went_wrong_title)
                    imageViewError.setImageResource(R.drawable.ic_server_error)
                    findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
                }

                // Runs after both branches, so the pager is rebuilt from whatever childrenList
                // holds at this point.
                setTabwithChildren()

            }

            // Network-level failures arrive here instead of onResponse; the pager is left as it
            // was, and the retry button restarts the request.
            override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
                progressBar.visibility = View.GONE
                textViewErrorContent.text = getString(R.string.no_connection_content)
                textViewErrorTitle.text = getString(R.string.no_connection_title)
                imageViewError.setImageResource(R.drawable.ic_sad_kid)
                findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
                call.cancel()
            }
        })



    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow arrives as android.R.id.home and is handled like the back button.
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
