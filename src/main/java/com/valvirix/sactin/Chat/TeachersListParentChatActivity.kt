/*
 * Shows a parent one tab per child, each tab holding a StudentTeachersFragment for that child.
 * getParentChildren runs on create and again from the retry button. Its callback stores the
 * returned children in childrenList and then calls setTabwithChildren to build the pager. A server
 * error or a failed request shows the error layout with matching text and image.
 */
package com.valvirix.sactin.Chat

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
import kotlinx.android.synthetic.main.activity_teacher_list_parent_chat.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeachersListParentChatActivity : AppCompatActivity() {
    /**
     * Replaced as a whole by each successful response; an error response leaves the previous list,
     * which starts empty.
     */
    var childrenList = ArrayList<StudentModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_list_parent_chat)
        setSupportActionBar(toolbarLayout)
        buttonRetry.setOnClickListener(View.OnClickListener { v: View? ->
            layout_no_network.visibility = View.GONE
            getParentChildren()
        })
        getParentChildren()
    }

    private fun setTabwithChildren() {
        // A fresh adapter is made on every call, so tabs from an earlier fetch are replaced rather
        // than added to.
        val customViewPagerAdapter = CustomViewPagerAdapter(supportFragmentManager)
        for (i in childrenList.indices) {
            val teachersFragment = StudentTeachersFragment()
            val arguments = Bundle()
            // Each fragment gets its own child as a Serializable argument; for example two
            // children give two tabs titled with their student_name values.
            arguments.putSerializable("selected_student", childrenList[i])
            teachersFragment.arguments = arguments
            customViewPagerAdapter.addFragment(teachersFragment, childrenList[i].student_name)
        }
        viewPager.setAdapter(customViewPagerAdapter)
        tablayout.setupWithViewPager(viewPager)
    }

    private fun getParentChildren() {
        progressBar.visibility = View.VISIBLE
        val apiClient = APIClient.getInstance()!!
        val apiInterface = apiClient.getCacheClient(this)!!.create(APIInterface::class.java)
        val callback = apiInterface.children
        callback.enqueue(object : Callback<ParentStudentListResult?> {
            override fun onResponse(call: Call<ParentStudentListResult?>, response: Response<ParentStudentListResult?>) {
                progressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    childrenList = response.body()!!.data
                } else {
                    textViewErrorContent.text = getString(R.string.something_went_wrong_content)
                    textViewErrorTitle.text = getString(R.string.something_went_wrong_title)
                    imageViewError.setImageResource(R.drawable.ic_server_error)
                    layout_no_network.visibility = View.VISIBLE
                }
                // Runs after both branches, so an error response still rebuilds the tabs from the
                // list kept in childrenList.
                setTabwithChildren()
            }

            override fun onFailure(call: Call<ParentStudentListResult?>, t: Throwable) {
                progressBar.visibility = View.GONE
                textViewErrorContent.text = getString(R.string.no_connection_content)
                textViewErrorTitle.text = getString(R.string.no_connection_title)
                imageViewError.setImageResource(R.drawable.ic_sad_kid)
                layout_no_network.visibility = View.VISIBLE
                // Unlike onResponse, this path leaves any existing tabs untouched.
                call.cancel()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button behaves like the back button.
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
