/*
 * Loads the homework list from the server into a RecyclerView, with swipe-to-refresh, a retry
 * button, and empty and no-network states. Users whose stored role equals SMSUtils.TEACHER_CODE
 * also see an add button that opens ChooseSubjectsActivity. A long press starts a contextual bar
 * in which taps toggle row selection, and its delete action sends one delete request per selected
 * row. Each onResponse of a list fetch replaces mValues and builds a new listener and adapter, so
 * mAdapter is only set once the first fetch gets a response. The selection methods read mAdapter
 * and mActionMode, and a child screen returning RESULT_OK with a "create_status" extra reloads the
 * list.
 */
package com.valvirix.sactin.Homework.Teacher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.HomeWorkDetailsActivity
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeWorkListActivity : AppCompatActivity() {
    /**
     * Request code used both for the add screen and the details screen; onActivityResult checks it
     * before reloading.
     */
    val REQ_CODE = 100

    /**
     * Row tap and long-press callbacks handed to the adapter; the implementation is built inside
     * getHomeworks.
     */
    interface OnListClickListener {
        fun onListClick(item: HomeWorkModel, position: Int)
        fun onListLongClick(item: HomeWorkModel, position: Int)
    }

    /**
     * Non-null only while the contextual delete bar is shown; its presence turns a row tap from
     * opening details into toggling selection.
     */
    private var mActionMode: ActionMode? = null
    private var listener: OnListClickListener? = null
    private lateinit var mAdapter : HomeWorkListAdapter
    /**
     * Rows from the last successful fetch; selected adapter positions index into this list when
     * deleting.
     */
    private var mValues = ArrayList<HomeWorkModel>()


    private val mActionModeCallback = object : ActionMode.Callback {
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            var result = false
            when (item.itemId) {
                R.id.action_delete -> {
                    // The keys of the returned sparse array are selected positions. Each delete is
                    // its own request, and each success reloads the list, so deleting three rows
                    // sends three deletes and up to three reloads.
                    val selected = mAdapter.getselecteditems()
                    for (i in 0 until selected.size()) {
                        val item = mValues[selected.keyAt(i)]
                        deleteHomework(item.id)
                    }
                    mAdapter.clearSelections()
                    if (mActionMode != null) {
                        mActionMode!!.finish()
                    }
                    result = true
                }
            }
            return result
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_delete, menu)
            // Placeholder title; the toggleSelection call that follows in enableActionMode
            // replaces it with the selection count.
            mode.title = "Delete 1 item"
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Runs however the bar closes (delete, back, or the count reaching zero); clearing
            // mActionMode makes later taps open details again.
            mAdapter.clearSelections()
            mActionMode = null
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_homework)
        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {finish()}
        })
        // The add button is shown only for the teacher role.
        setupWithRole()
        findViewById<Button>(R.id.buttonRetry).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {getHomeworks()}
        })
        findViewById<ExtendedFloatingActionButton>(R.id.fabAdd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@HomeWorkListActivity,ChooseSubjectsActivity::class.java)
                startActivityForResult(intent,REQ_CODE)
            }
        })
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {getHomeworks()}
        })
        getHomeworks()
    }

    fun setupWithRole(){
        if (SharedPrefManager.getInstance(this).user.role == SMSUtils.TEACHER_CODE){
            findViewById<ExtendedFloatingActionButton>(R.id.fabAdd).show()
        }
    }

    private fun getHomeworks() {
        // Hide earlier empty and offline states first, so only this request's outcome shows one.
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        findViewById<View>(R.id.layout_no_network).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        val retrofit = APIClient.instance!!.getClient(this)
        val apiInterface = retrofit.create(APIInterface::class.java)
        val call = apiInterface.getHomework()
        call.enqueue(object : Callback<APIInterface.Model.HomeWorkResult> {
            override fun onResponse(call: Call<APIInterface.Model.HomeWorkResult>, response: Response<APIInterface.Model.HomeWorkResult>) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                // On a non-success status mValues keeps the previous rows, and the adapter below
                // is rebuilt from them.
                if (response.isSuccessful) {
                    mValues = response.body()?.getData()!!
                }
                // The empty message also shows when nothing was loaded before and this response
                // was an error status.
                if (mValues.size == 0) {
                    findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                }

                listener = object : OnListClickListener {
                    override fun onListClick(item: HomeWorkModel, position: Int) {
                        Log.d("clicked","clicked")
                        // The tapped item reaches the details screen through this static setter,
                        // since the intent carries no extras.
                        HomeWorkDetailsActivity.setMDetails(item)
                        if (mActionMode == null){
                            val intent = Intent(this@HomeWorkListActivity,HomeWorkDetailsActivity::class.java)
                            startActivityForResult(intent,REQ_CODE)
                        }
                        else{
                            // While the bar is open, a tap toggles selection only for the teacher
                            // role.
                            if (SharedPrefManager.getInstance(this@HomeWorkListActivity).user.role == SMSUtils.TEACHER_CODE){
                                toggleSelection(position)
                            }
                        }
                    }

                    override fun onListLongClick(item: HomeWorkModel, position: Int) {
                        if (SharedPrefManager.getInstance(this@HomeWorkListActivity).user.role == SMSUtils.TEACHER_CODE) {
                            enableActionMode(position)
                        }
                    }
                }
                // A new adapter replaces the old one on every response, so any earlier selection
                // is dropped with it.
                findViewById<RecyclerView>(R.id.recyclerView).apply {
                    setHasFixedSize(true)
                    mAdapter = HomeWorkListAdapter(mValues,listener)
                    adapter = mAdapter
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.HomeWorkResult>, t: Throwable) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                // A network failure only shows the offline panel; rows already on screen stay.
                findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
                call.cancel()
            }
        })
    }

    /**
     * Only the first long press starts the bar; later long presses just add or remove rows from
     * the selection.
     */
    fun enableActionMode(position: Int) {
        if (mActionMode == null) {
            mActionMode = startSupportActionMode(mActionModeCallback)
        }
        toggleSelection(position)
    }

    /**
     * Example: selecting rows 2 and 5 sets the title to "2"; untoggling both brings the count to 0
     * and closes the bar. Callers reach this with mActionMode set, either through enableActionMode
     * or the tap path, which checks it first.
     */
    fun toggleSelection(position: Int) {
        mAdapter.toggleSelection(position)
        val count = mAdapter.getSelectedItemCount()
        if (count == 0) {
            mActionMode!!.finish()
            mActionMode = null
        } else {
            mActionMode!!.title = count.toString()
            mActionMode!!.invalidate()
        }
    }

    /**
     * Marks every row selected in the adapter and shows the count as the title, or finishes the
     * bar if the adapter reports none.
     */
    private fun selectAll() {
        mAdapter.selectAll()
        val count: Int = mAdapter.getSelectedItemCount()
        if (count == 0) {
            mActionMode!!.finish()
        } else {
            mActionMode!!.title = count.toString()
            mActionMode!!.invalidate()
        }
        mActionMode = null
    }

    /**
     * Reloads only when the child returns RESULT_OK with a "create_status" extra; any other result
     * leaves the list as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_CODE){
            if (resultCode == Activity.RESULT_OK){
                if (data!!.hasExtra("create_status")){
                    getHomeworks()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)

    }


    /**
     * Shows the progress bar while the request runs. On success it toasts the server's message and
     * reloads the list; an error status or network failure shows an error toast and leaves the
     * list unchanged.
     */
    private fun deleteHomework(homeworkid: Int){
        val mProgressBar = findViewById<ProgressBar>(R.id.progressBar)
        mProgressBar.visibility = View.VISIBLE
        val retrofit = APIClient.instance!!.getClient(this)
        val apiInterface = retrofit.create(APIInterface::class.java)
        val call = apiInterface.deleteHomework(homeworkid)
        call.enqueue(object : Callback<APIInterface.Model.DeleteHomeWorkResult> {
            override fun onResponse(call: Call<APIInterface.Model.DeleteHomeWorkResult>, response: Response<APIInterface.Model.DeleteHomeWorkResult>) {
                mProgressBar.visibility = View.GONE
                if (response.isSuccessful){
                    Toasty.success(this@HomeWorkListActivity,response.body()!!.getMessage(),Toast.LENGTH_SHORT,true).show()
                    getHomeworks()
                }
                else{
                    Toasty.error(this@HomeWorkListActivity,"Failed To Delete !",Toast.LENGTH_SHORT,true).show()
                }
            }
            override fun onFailure(call: Call<APIInterface.Model.DeleteHomeWorkResult>, t: Throwable) {
                call.cancel()
                mProgressBar.visibility = View.GONE
                Toasty.error(this@HomeWorkListActivity,R.string.no_network_message,Toast.LENGTH_SHORT,true).show()
            }
        })
    }
}
