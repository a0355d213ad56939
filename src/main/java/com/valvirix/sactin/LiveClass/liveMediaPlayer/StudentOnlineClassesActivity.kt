/*
 * Shows one tab per child returned by getChildren, each holding a StudentOnlineClassesFragment for
 * that child, and opens on the child whose id arrived in the launching intent. onCreate stores
 * that id and starts the fetch. The fetch callback fills childrenList and then calls
 * setTabwithChildren, which builds the pager from that list. A server error or network failure
 * shows the error layout, and its retry button hides the layout and fetches again.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.tabs.TabLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentOnlineClassesActivity : AppCompatActivity() {
    var childrenList: ArrayList<StudentModel> = ArrayList()
    /**
     * Stays -1 when the intent carries no "student_id" extra.
     */
    var selected_student_id: Int = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_exam_student)
        selected_student_id = intent.getIntExtra("student_id", -1)
        setSupportActionBar(findViewById(R.id.toolbarLayout))
        // Each retry repeats the whole fetch, and each response replaces the pager adapter.
        findViewById<Button>(R.id.buttonRetry).setOnClickListener {
            findViewById<View>(R.id.layout_no_network).visibility = View.GONE
            getParentChildren()
        }
        getParentChildren()
    }

    private fun setTabwithChildren() {
        val adapter = CustomViewPagerAdapter(supportFragmentManager)
        // Fragments are added in list order with student_name as the tab title, so a tab's
        // position equals the child's index in childrenList.
        childrenList.forEach {
            val frgmnt =
                StudentOnlineClassesFragment()
            val bundle = Bundle()
            // Each fragment receives its child as a Serializable argument under
            // "selected_student".
            bundle.putSerializable("selected_student", it)
            frgmnt.arguments = bundle
            adapter.addFragment(frgmnt, it.student_name)
        }
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        val selectedStudent: StudentModel =
            SMSUtils.findSelectedStudent(childrenList, selected_student_id)
        // indexOf compares by equality. With three children and the selected one second, index is
        // 1, so the second tab opens.
        val index = childrenList.indexOf(selectedStudent)
        findViewById<ViewPager>(R.id.viewPager).currentItem = index
    }

    private fun getParentChildren() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // Both !! assertions throw if the client or the cached Retrofit instance is null.
        val call =
            APIClient.getInstance()!!.getCacheClient(this@StudentOnlineClassesActivity)!!
                .create(
                    APIInterface::class.java
                )
                .getChildren()
        call.enqueue(object :
            Callback<APIInterface.Model.ParentStudentListResult> {

            override fun onResponse(
                call: Call<APIInterface.Model.ParentStudentListResult>,
                response: Response<APIInterface.Model.ParentStudentListResult>
            ) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // The !! throws if a successful response has no body. On success the fetched data
                // replaces childrenList entirely.
                if (response.isSuccessful) {
                    childrenList = response.body()!!.data
                } else {
                    findViewById<TextView>(R.id.textViewErrorContent).text = getString(R.string.something_went_wrong_content)
                    findViewById<TextView>(R.id.textViewErrorTitle).text = getString(R.string.something_went_wrong_title)
                    findViewById<ImageView>(R.id.imageViewError).setImageResource(R.drawable.ic_server_error)
                    findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
                }
                // This runs after both branches, so on a server error the tabs are rebuilt from
                // the previous childrenList, which is empty on the first load.
                setTabwithChildren()
            }

            override fun onFailure(
                call: Call<APIInterface.Model.ParentStudentListResult>,
                t: Throwable
            ) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<TextView>(R.id.textViewErrorContent).text = getString(R.string.no_connection_content)
                findViewById<TextView>(R.id.textViewErrorTitle).text = getString(R.string.no_connection_title)
                findViewById<ImageView>(R.id.imageViewError).setImageResource(R.drawable.ic_sad_kid)
                findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
                // The call is cancelled once failure has been reported and the error layout shown.
                call.cancel()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        // The toolbar's home arrow behaves like the back button.
        if (android.R.id.home == id) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
