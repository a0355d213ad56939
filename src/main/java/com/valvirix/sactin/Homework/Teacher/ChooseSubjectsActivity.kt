/*
 * Lists the teacher's subjects loaded from the API. Tapping a subject opens AddHomeworkActivity
 * with that subject and the online class id. onCreate reads the class id, wires pull-to-refresh
 * and starts the first load. Each load replaces subjectList, and its response callback rebuilds
 * the adapter through setupRecyclerView. When AddHomeworkActivity reports success, this activity
 * passes a success result back to its own caller and finishes.
 */
package com.valvirix.sactin.Homework.Teacher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.TeacherSubjectResult
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseSubjectsActivity : AppCompatActivity() {

    lateinit var mAdapter: SubjectsAdapter
    var mview: View? = null
    /**
     * Falls back to 0 when the launching intent has no "online_class_id" extra, and is forwarded
     * unchanged to AddHomeworkActivity.
     */
    internal var online_class_id = 0
    var subjectList : ArrayList<SubjectModel> = ArrayList()

    /**
     * Matches the AddHomeworkActivity launch to its result in onActivityResult.
     */
    val REQ_CODE = 123;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_subject)

        online_class_id = intent.getIntExtra("online_class_id", 0)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))

        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getTeacherSubjects()
        }

        // The list starts empty on every new instance, so the first load is triggered from here.
        if(subjectList.size == 0)
            getTeacherSubjects()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> {
                // The method still returns false after handling the home button.
                onBackPressed()
            }
        }
        return false
    }

    private fun setupRecyclerView() {
        val listner = object : OnListClickListener {
            override fun onListClick(item: SubjectModel) {
                val intent = Intent(this@ChooseSubjectsActivity, AddHomeworkActivity::class.java)
                intent.putExtra("selected_subject", item)
                intent.putExtra("online_class_id",  online_class_id)
                startActivityForResult(intent,REQ_CODE)
            }
        }
        // getTeacherSubjects hides the empty-state text before each load, so it reappears only
        // when the new list is empty.
        if(subjectList.size == 0){
            findViewById<TextView>(R.id.textViewNoData).setVisibility(View.VISIBLE)
        }
        // A fresh adapter is built on every load, bound to whatever list subjectList refers to at
        // that moment.
        mAdapter = SubjectsAdapter(subjectList, listner)
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(
            LinearLayoutManager(this,
                RecyclerView.VERTICAL, false)
        )
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(mAdapter)
    }

    private fun getTeacherSubjects() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(true)
        findViewById<TextView>(R.id.textViewNoData).setVisibility(View.GONE)
        // If the response is not successful, the list stays empty, so setupRecyclerView shows the
        // no-data text. For example, an HTTP 500 yields an empty list and the message.
        subjectList = ArrayList()

        APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
            .getTeacherSubjectList().enqueue(object : Callback<TeacherSubjectResult> {
                override fun onResponse(call: Call<TeacherSubjectResult>, response: Response<TeacherSubjectResult>) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                    if (response.isSuccessful) {
                        // The non-null assertion throws if a successful response has no body.
                        subjectList = response.body()!!.data
                    }
                    setupRecyclerView()
                }

                // On a network failure setupRecyclerView is not called. The previous adapter keeps
                // showing its old list, and the no-data text stays hidden.
                override fun onFailure(call: Call<TeacherSubjectResult>, t: Throwable) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                    Toasty.error(this@ChooseSubjectsActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })

    }

    interface OnListClickListener {
        fun onListClick(item: SubjectModel)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK result for REQ_CODE is passed upward. Any other result leaves this
        // screen open so another subject can be chosen.
        if(requestCode == REQ_CODE && resultCode == Activity.RESULT_OK){//Successfully created homework
            val intent = Intent()
            intent.putExtra("create_status", "success")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
