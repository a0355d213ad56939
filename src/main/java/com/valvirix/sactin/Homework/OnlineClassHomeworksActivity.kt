/*
 * Shows the homeworks of one online class, fetched from the server using the class id passed in
 * the launching intent. Pull-to-refresh, the retry button, returns from child screens and
 * successful deletes all re-run the same fetch, and each fetch rebuilds the adapter and click
 * listener. Teachers also get an add button that opens subject selection. A long press starts a
 * contextual action mode for selecting and deleting homeworks. Selection state lives in the
 * adapter, while mActionMode records whether selection mode is active.
 */
package com.valvirix.sactin.Homework

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.SparseBooleanArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.Teacher.ChooseSubjectsActivity
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_onlineclass_homeworks.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineClassHomeworksActivity : AppCompatActivity() {
    /**
     * Non-null while selection mode is active; list clicks then toggle selection instead of
     * opening details.
     */
    var mActionMode: ActionMode? = null
    /**
     * Falls back to 0 when the intent lacks the extra, and that value is still sent to the server
     * and forwarded to subject selection.
     */
    private var online_class_id: Int = 0
    private var isTeacher: Boolean = false

    var listener: OnListClickListener? = null
    /**
     * Shared by the add and details launches, so onActivityResult treats a result from either
     * screen the same way.
     */
    val REQ_CODE = 100;
    /**
     * Replaced only on a successful response; the adapter's selected positions index into this
     * list when deleting.
     */
    var mValues: ArrayList<HomeWorkModel> = ArrayList()
    /**
     * Assigned only inside the fetch callback, so selection methods must not run before the first
     * response arrives.
     */
    lateinit var mAdapter: OnlineClassHomeworksAdapter;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onlineclass_homeworks)
        online_class_id = intent.getIntExtra("online_class_id", 0)
        imageViewBack.setOnClickListener {
            finish()
        }
        setupWithRole()
        buttonRetry.setOnClickListener {
            getHomeworks()
        }
        fabAdd.setOnClickListener {
            var intent = Intent(this, ChooseSubjectsActivity::class.java);
            intent.putExtra("online_class_id", online_class_id)
            startActivityForResult(intent, REQ_CODE);
        }
        swipeRefreshLayout.setOnRefreshListener {
            getHomeworks()
        }
        getHomeworks()
    }

    /**
     * The add button is shown only for the teacher role; for other roles it keeps whatever
     * visibility the layout gives it.
     */
    fun setupWithRole() {
        var user = SharedPrefManager.getInstance(this).user
        if (user.role == SMSUtils.TEACHER_CODE) {
            fabAdd.show()
        }

    }

    private fun getHomeworks() {
        // Empty and offline views are hidden up front so that only the outcome of this request
        // decides which one shows.
        textViewNoData.visibility = View.GONE
        layout_no_network.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = true
        val call =
            APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
                .getOnlineClassHomeworks(
                    online_class_id
                )
        call.enqueue(object : Callback<APIInterface.Model.HomeWorkResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.HomeWorkResult>,
                response: Response<APIInterface.Model.HomeWorkResult>
            ) {
                swipeRefreshLayout.isRefreshing = false
                // On an unsuccessful response mValues keeps the previous list; if it held 3 items,
                // those 3 are shown again and no empty message appears.
                if (response.isSuccessful) {
                    mValues = response.body()!!.data
                }
                if (mValues.size == 0) {
                    textViewNoData.visibility = View.VISIBLE
                }

                // Rebuilt on every response and handed to the new adapter along with the current
                // list.
                listener = object : OnListClickListener {
                    override fun onListClick(item: HomeWorkModel, position: Int) {
                        Log.d("clicked", "clicked")
                        // Details reach the next screen through this static setter rather than
                        // through an intent extra.
                        HomeWorkDetailsActivity.setMDetails(item)
                        if (mActionMode == null) {
                            val intent = Intent(this@OnlineClassHomeworksActivity, HomeWorkDetailsActivity::class.java)
                            startActivityForResult(intent, REQ_CODE)
                        } else {
                            val user = SharedPrefManager.getInstance(this@OnlineClassHomeworksActivity).user
                            if (user.role == SMSUtils.TEACHER_CODE) {
                                toggleSelection(position)
                            }
                        }

                    }

                    override fun onListLongClick(item: HomeWorkModel, position: Int) {
                        val user = SharedPrefManager.getInstance(this@OnlineClassHomeworksActivity).user
                        if (user.role == SMSUtils.TEACHER_CODE) {
                            enableActionMode(position)
                        }
                    }
                }

                recyclerView.setHasFixedSize(true)
                // A fresh adapter replaces the old one, so selections held by the previous adapter
                // are not carried over.
                mAdapter = OnlineClassHomeworksAdapter(mValues, listener)
                recyclerView.adapter = mAdapter

            }

            override fun onFailure(call: Call<APIInterface.Model.HomeWorkResult>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                layout_no_network.visibility = View.VISIBLE
                call.cancel()
            }
        })
    }

    /**
     * Action mode is started only on the first long press; later long presses just toggle the
     * pressed row.
     */
    fun enableActionMode(pos: Int) {
        if (mActionMode == null) {
            mActionMode = startSupportActionMode(mActionModeCallback)

        }
        toggleSelection(pos);
    }

    /**
     * The title shows the live count; for example, selecting rows 2 and 5 and then unselecting
     * both brings the count to 0, which finishes the mode and clears mActionMode.
     */
    fun toggleSelection(position: Int) {
        mAdapter.toggleSelection(position)
        val count: Int = mAdapter.getSelectedItemCount()

        if (count == 0) {
            mActionMode!!.finish()
            mActionMode = null
        } else {
            mActionMode!!.setTitle(count.toString())
            mActionMode!!.invalidate()
        }
    }

    private fun selectAll() {
        mAdapter.selectAll()
        val count: Int = mAdapter.getSelectedItemCount()
        if (count == 0) {
            mActionMode!!.finish();
        } else {
            mActionMode!!.setTitle(count.toString())
            mActionMode!!.invalidate();
        }
        mActionMode = null

    }

    private val mActionModeCallback: ActionMode.Callback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu?): Boolean {
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu)
            mode.setTitle("Delete 1 item");
            return true;
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu?): Boolean {
            // Returning false means the menu needs no update when the mode is invalidated.
            return false;
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (item.itemId == R.id.action_delete) {
                // Keys are list positions, so keys 0 and 3 send deletes for the ids of the first
                // and fourth homeworks in mValues.
                var selected: SparseBooleanArray = mAdapter.getselecteditems();
                for (i in 0 until selected.size()) {
                    deleteHomework(mValues.get(selected.keyAt(i)).id)
                }
                // Finishing the mode afterwards also calls onDestroyActionMode, which clears the
                // selections again and resets mActionMode.
                mAdapter.clearSelections()
            } else {
                return false;
            }
            if (mActionMode != null) {
                mActionMode!!.finish()
            }
            return true;
        }

        // Runs however the mode ends, including the back press, so selection state and mActionMode
        // always reset together.
        override fun onDestroyActionMode(mode: ActionMode) {
            mAdapter.clearSelections()
            mActionMode = null
        }
    }

    interface OnListClickListener {
        fun onListClick(item: HomeWorkModel, position: Int)
        fun onListLongClick(item: HomeWorkModel, position: Int)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result carrying the create_status extra triggers a reload; other results
        // leave the list untouched.
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
            if (data!!.hasExtra("create_status")) {
                getHomeworks()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * One request is sent per selected homework, so several can run at once and the first one to
     * finish hides the progress bar.
     */
    private fun deleteHomework(homeworkid: Int) {
        progressBar.visibility = View.VISIBLE
        val requestCall =
            APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
                .deleteHomework(homeworkid)
        requestCall.enqueue(object : Callback<APIInterface.Model.DeleteHomeWorkResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.DeleteHomeWorkResult>,
                response: Response<APIInterface.Model.DeleteHomeWorkResult>
            ) {
                progressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    Toasty.success(
                        this@OnlineClassHomeworksActivity,
                        response.body()!!.message,
                        Toast.LENGTH_SHORT,
                        true
                    )
                        .show()
                    // Each successful delete triggers its own reload, so deleting three items
                    // fetches the list three times.
                    getHomeworks()
                } else {
                    Toasty.success(
                        this@OnlineClassHomeworksActivity,
                        "Failed To Delete !",
                        Toast.LENGTH_SHORT,
                        true
                    )
                        .show()
                }
            }

            // A network failure shows the shared no-network message and leaves the list as it was.
            override fun onFailure(call: Call<APIInterface.Model.DeleteHomeWorkResult>, t: Throwable) {
                call.cancel()
                progressBar.visibility = View.GONE
                Toasty.error(
                    this@OnlineClassHomeworksActivity,
                    R.string.no_network_message,
                    Toast.LENGTH_SHORT,
                    true
                )
                    .show()
            }
        })
    }
}
