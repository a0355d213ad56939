/*
 * Shows the homework list for one class division, which arrives in the launching intent under
 * "class", and lets teachers multi-select and delete entries through a contextual action bar.
 * onCreate wires the back, retry and swipe-refresh controls, and the first load, to getHomeworks.
 * getHomeworks fetches the list, inserts a date header row before each new date, and builds a
 * fresh adapter and click listener. A click opens the details screen, while a teacher's long click
 * starts the action mode. The delete action sends one deleteHomework call per selected position,
 * and each successful delete reloads the list, so positions in mValues must match adapter
 * positions.
 */
package com.valvirix.sactin.Homework.Admin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.HomeWorkDetailsActivity
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_complete_homework.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompleteHomeWorkListActivity : AppCompatActivity() {

    /**
     * Request code for the details screen, checked again in onActivityResult to decide whether to
     * reload.
     */
    val REQ_CODE = 100
    private lateinit var mAdapter: CompleteHomeWorkListAdapter
    private lateinit var listener: OnListClickListener
    /**
     * Holds exactly the rows the adapter shows, header copies included, so the adapter's selection
     * keys can index straight into it.
     */
    private var mValues: ArrayList<HomeWorkModel> = arrayListOf()
    lateinit var selected_class: ClassDivisionModel
    /**
     * Non-null only while the contextual bar is showing; the click handler uses it to choose
     * between opening details and toggling a selection.
     */
    private var mActionMode: ActionMode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_homework)

        // A missing extra makes this non-null cast throw, so the caller must always supply a
        // ClassDivisionModel under "class".
        selected_class =
            intent.getSerializableExtra("class") as ClassDivisionModel

        imageViewBack.setOnClickListener {
            finish()
        }

        buttonRetry.setOnClickListener {
            getHomeworks()
        }

        textViewTitle.text = selected_class.class_name + " " + selected_class.division_name
        swipeRefreshLayout.setOnRefreshListener {
            getHomeworks()
        }

        getHomeworks()

    }

    private fun getHomeworks() {
        // Hides both empty-state views before each request so a stale message from an earlier load
        // does not stay on screen.
        textViewNoData.visibility = View.GONE
        layout_no_network.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = true
        APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
            .getClassHomeworks(selected_class.id).enqueue(object :
                Callback<APIInterface.Model.HomeWorkResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.HomeWorkResult>,
                    response: Response<APIInterface.Model.HomeWorkResult>
                ) {
                    swipeRefreshLayout.isRefreshing = false
                    // Only a successful response replaces mValues.
                    if (response.isSuccessful) {
                        mValues =
                            response.body()!!.data

                    }

                    if (mValues.size == 0) {
                        textViewNoData.visibility = View.VISIBLE
                    } else {
                        // Insert a header row before each new homework date
                        val mTempArrayList = ArrayList<HomeWorkModel>()
                        var prevDate  = ""
                        // For dates A, A, B the result is header(A), A, A, header(B), B, five
                        // rows. Only adjacent equal dates share a header, so the server order
                        // decides the grouping.
                        for (item in mValues) {
                            if(item.homework_date != prevDate) {
                                prevDate = item.homework_date
                                // The data class copy is a separate object, so resetting viewType
                                // to 0 on the original below leaves the header at 1; the copy
                                // keeps the same id as its homework.
                                mTempArrayList.add(item.copy(viewType = 1))
                            }
                            item.viewType = 0
                            mTempArrayList.add(item)
                        }
                        mValues =
                            mTempArrayList

                    }
                    // The listener and adapter are rebuilt on every load, so any earlier selection
                    // state is dropped along with the old adapter.
                    listener = object : OnListClickListener {
                        override fun onListClick(item: HomeWorkModel, position: Int) {
                            Log.d("clicked","clicked")
                            // The item is handed to the details screen through this static setter
                            // rather than through the intent, and it is set even when the click
                            // only toggles a selection.
                            HomeWorkDetailsActivity.setMDetails(item)
                            if (mActionMode == null) {
                                val intent =
                                    Intent(
                                        this@CompleteHomeWorkListActivity,
                                        HomeWorkDetailsActivity::class.java
                                    )
                                startActivityForResult(intent, REQ_CODE)
                            } else {
                                // In action mode only a teacher's click toggles a selection; for
                                // other roles the click does nothing.
                                if (SharedPrefManager.getInstance(
                                        this@CompleteHomeWorkListActivity
                                    ).user.role == SMSUtils.TEACHER_CODE
                                ) {
                                    toggleSelection(position);
                                }
                            }
                        }

                        override fun onListLongClick(item: HomeWorkModel, position: Int) {
                            if (SharedPrefManager.getInstance(
                                    this@CompleteHomeWorkListActivity
                                ).user.role == SMSUtils.TEACHER_CODE
                            ) {
                                enableActionMode(position);
                            }
                        }

                    }

                    recyclerView.setHasFixedSize(true)
                    mAdapter = CompleteHomeWorkListAdapter(mValues, listener)
                    recyclerView.adapter = mAdapter
                }

                override fun onFailure(call: Call<APIInterface.Model.HomeWorkResult>, t: Throwable) {
                    swipeRefreshLayout.isRefreshing = false
                    layout_no_network.visibility = View.VISIBLE
                    // Cancels the failed call; the no-network layout with its retry button is the
                    // only feedback shown.
                    call.cancel()
                }
            })
    }

    /**
     * Implemented inside getHomeworks and passed to the adapter, which reports clicks by item and
     * adapter position.
     */
    interface OnListClickListener {
        fun onListClick(item: HomeWorkModel, position: Int)
        fun onListLongClick(item: HomeWorkModel, position: Int)
    }

    /**
     * Starts the action mode only once; later long clicks while it is active just toggle another
     * row.
     */
    fun enableActionMode(position: Int) {
        if (mActionMode == null) {
            mActionMode =
                startSupportActionMode(mActionModeCallback) // show Toolbar with Contextual Action Bar
        }
        toggleSelection(position)
    }

    fun toggleSelection(position: Int) {
        mAdapter.toggleSelection(position) // Toggle the selection
        val count = mAdapter.getSelectedItemCount() // Get number of selected items
        // Deselecting the last row ends the mode; finish also runs onDestroyActionMode, which
        // clears the selections and the reference.
        if (count == 0) {
            mActionMode!!.finish() // Reset Action Bar and deselect all list items
            mActionMode = null
        } else {
            // The title becomes the bare count, for example "3", replacing the "Delete 1 item" set
            // at creation; invalidate calls onPrepareActionMode.
            mActionMode!!.setTitle(count.toString())
            mActionMode!!.invalidate()
        }
    }


    private fun selectAll() {
        mAdapter.selectAll()
        val count = mAdapter.getSelectedItemCount() // Get number of selected items
        if (count == 0) {
            mActionMode!!.finish()
        } else {
            mActionMode!!.setTitle(count.toString())
            mActionMode!!.invalidate()
        }
        mActionMode = null
    }

    private val mActionModeCallback = object : ActionMode.Callback {
        // Called when the action mode is created; startSupportActionMode() was called
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.menu_delete, menu) // Inflate a CAB (Contextual Action Bar) containing a list of menu actions.
            mode.title = "Delete 1 item"
            return true
        }

        // Called each time the action mode is displayed, e.g invalidate() is called
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false tells the framework that the menu was not changed.
            return false // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return when (item.itemId) {
                R.id.action_delete -> {
                    // Keys are adapter positions looked up in mValues, so a selected header row
                    // maps to the id of the first homework under that date. Each key sends its own
                    // request without waiting for the others.
                    val items = mAdapter.getselecteditems()
                    for (i in 0 until items.size()) {
                        val key = items.keyAt(i)
                        deleteHomework(mValues.get(key).id)
                    }
                    // Clears the selection before finishing; onDestroyActionMode clears it again
                    // and nulls mActionMode.
                    mAdapter.clearSelections()
                    mActionMode?.finish()
                    true
                }
                else -> false
            }
        }

        // Called when the user exits the action mode
        override fun onDestroyActionMode(mode: ActionMode) {
            mAdapter.clearSelections()
            mActionMode = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
            // Reloads only when the details screen returns RESULT_OK with a "create_status" extra;
            // a RESULT_OK with no intent makes data!! throw.
            if (data!!.hasExtra("create_status")) {
                getHomeworks()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Uses the caching client, unlike getHomeworks, and shares a single progress bar across
     * parallel deletes, so the first response to arrive hides it.
     */
    private fun deleteHomework(homeworkid: Int) {
        progressBar.visibility = View.VISIBLE
        APIClient.getInstance()!!.getCacheClient(this)!!.create(APIInterface::class.java)
            .deleteHomework(
                homeworkid
            ).enqueue(object : Callback<APIInterface.Model.DeleteHomeWorkResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.DeleteHomeWorkResult>,
                    response: Response<APIInterface.Model.DeleteHomeWorkResult>
                ) {
                    progressBar.visibility = View.GONE
                    if (response.isSuccessful) {
                        Toasty.success(this@CompleteHomeWorkListActivity, response.body()!!.message, Toasty.LENGTH_SHORT, true).show()
                        // Each successful delete triggers a full reload, so deleting three items
                        // can start up to three reloads.
                        getHomeworks()
                    } else {
                        Toasty.success(this@CompleteHomeWorkListActivity, "Failed To Delete !", Toasty.LENGTH_SHORT, true)
                            .show()
                    }
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.DeleteHomeWorkResult>,
                    t: Throwable
                ) {
                    // Network failure hides the progress bar and shows the no-network message as
                    // an error toast; the list is not reloaded.
                    call.cancel()
                    progressBar.visibility = View.GONE
                    Toasty.error(this@CompleteHomeWorkListActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()

                }
            })
    }
}
