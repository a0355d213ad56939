/*
 * Loads every online class from the API, filters them through isShown and hands the result to a
 * freshly built adapter. It also offers swipe-to-refresh and a button to add a class. Subclasses
 * change the list only by overriding isShown and adapter. The companion's open and confirmDelete
 * are shared with other screens: open picks the broadcaster or the player for a class, and
 * confirmDelete asks, calls the delete endpoint and runs a callback on success.
 */
package com.valvirix.sactin.eLearn.teacher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.DeleteOnlineClassResult
import com.valvirix.sactin.Api.APIInterface.Model.GetOnlineClassResult
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.OnlineClassPlayerNewActivity

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** All online classes, newest first, for a teacher: a tap opens one, the more button deletes one. */
open class OnlineClassListTeacherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_classes)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        findViewById<View>(R.id.layout_new_class).setOnClickListener { startActivity(Intent(this, AddOnlineClassActivity::class.java)) }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { getClasses() }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // The first load starts here, so any steps in a subclass's onCreate after super run once
        // the request has already been sent.
        getClasses()
    }

    /** Whether the list shows the class. */
    protected open fun isShown(item: OnlineClassModel) = true

    /**
     * A new adapter is built for each load; overriding this changes the row layout and what tap
     * and more do.
     */
    protected open fun adapter(classes: List<OnlineClassModel>): RecyclerView.Adapter<*> =
        OnlineClassesTeacherAdapter(classes, object : OnListClickListener {
            override fun onListClick(item: OnlineClassModel) = open(this@OnlineClassListTeacherActivity, item)

            override fun onMoreClicked(item: OnlineClassModel, position: Int, imageView: ImageView) =
                confirmDelete(this@OnlineClassListTeacherActivity, item) { getClasses() }
        })

    /**
     * Also serves as the refresh action and the after-delete step, so every change reloads the
     * whole list rather than editing rows.
     */
    fun getClasses() {
        APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java).getOnlineClasses().enqueue(object : Callback<GetOnlineClassResult> {
            override fun onResponse(call: Call<GetOnlineClassResult>, response: Response<GetOnlineClassResult>) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                // A missing body, such as from an error response, yields an empty list and the
                // no-data label. isShown runs here in the callback, so any subclass state it reads
                // must be ready by then.
                val classes = (response.body()?.data ?: ArrayList()).filter(::isShown)
                findViewById<View>(R.id.textViewNoData).visibility = if (classes.isEmpty()) View.VISIBLE else View.GONE
                // The adapter is replaced, not updated.
                findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter(classes)
            }

            override fun onFailure(call: Call<GetOnlineClassResult>, t: Throwable) {
                // On failure the previous list stays as it was; only the spinner stops and a toast
                // appears.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                Toasty.error(this@OnlineClassListTeacherActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    interface OnListClickListener {
        fun onListClick(item: OnlineClassModel)
        fun onMoreClicked(item: OnlineClassModel, position: Int, imageView: ImageView)
    }

    companion object {
        /** A teacher's own live class opens to broadcast it; any other class to watch it. */
        fun open(activity: Activity, item: OnlineClassModel) {
            // Both conditions must hold: a teacher's own class that has a link opens in the
            // player, as does another teacher's class without one.
            val own = item.teacher_user_id == SharedPrefManager.getInstance(activity).user.id && item.online_class_link.isNullOrEmpty()
            val screen = if (own) LiveOnlineClassBroadcasterActivity::class.java else OnlineClassPlayerNewActivity::class.java
            // The broadcaster reads the class back from this same "class" extra.
            activity.startActivity(Intent(activity, screen).putExtra("class", item))
        }

        /** Asks, then deletes the class; [deleted] takes it off the list. */
        fun confirmDelete(activity: Activity, item: OnlineClassModel, deleted: () -> Unit) {
            AlertDialog.Builder(activity)
                .setMessage("Do you want to delete this class ?")
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    APIClient.getInstance()!!.getClient(activity).create(APIInterface::class.java).deleteOnlineClass(item.id)
                        .enqueue(object : Callback<DeleteOnlineClassResult> {
                            override fun onResponse(call: Call<DeleteOnlineClassResult>, response: Response<DeleteOnlineClassResult>) {
                                // An unsuccessful HTTP status shows an error and skips deleted();
                                // returning the result of show() works because it returns Unit.
                                if (!response.isSuccessful) return Toasty.error(activity, "Failed to delete the class", Toast.LENGTH_SHORT, true).show()
                                Toasty.success(activity, response.body()!!.message, Toast.LENGTH_SHORT, true).show()
                                // deleted runs only after a successful response, never on network
                                // failure or cancel.
                                deleted()
                            }

                            override fun onFailure(call: Call<DeleteOnlineClassResult>, t: Throwable) {
                                Toasty.error(activity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                            }
                        })
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }
}
