/*
 * Shows who liked one feed post. onCreate reads the FeedsModel passed in the intent, shows its
 * like count and requests the liker list, and the Retrofit callback binds that list to a vertical
 * RecyclerView through FeedsLikedUsersAdapter. The save menu action sends the trimmed description
 * text to updatePost for the same feed and closes the screen on success. Both requests run
 * asynchronously, and a transport failure shows an error toast.
 */
package com.valvirix.sactin.Feeds

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Quiz.FeedsLikedUsersAdapter
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import java.io.File
import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedLikedUsersActivity : AppCompatActivity() {
    private var mValues: List<FeedsModel> = ArrayList()
    var adapter: FeedsAdapter?=null
    var selected_student: StudentModel?=null
    var width: Int=0
    var height: Int=0
    lateinit var user: SharedPrefManager.User
    var doneMenu: MenuItem? = null
    /**
     * Set in onCreate before any request or menu action, and read again by onOptionsItemSelected,
     * so it must stay assigned for the activity's lifetime.
     */
    lateinit var feedsmodel: FeedsModel
    var file: File?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_liked_users)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        user = SharedPrefManager.getInstance(this).user
        // The launching intent must carry a serializable FeedsModel under "feeds"; the cast throws
        // if the extra is missing or of another type.
        feedsmodel = intent.getSerializableExtra("feeds") as FeedsModel
        // The count shown comes from the passed model, not from the fetched list of users.
        findViewById<TextView>(R.id.textViewLikedUsers).text=feedsmodel.feed_like_count.toString()
        getFeedLikedUsers(feedsmodel.id)

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)

        // Keeps a reference to the action_done item after inflation; returning true makes the menu
        // visible.
        doneMenu = menu?.findItem(R.id.action_done)

        return true
    }

    /**
     * Sends the description for item.id with the third argument always 0; trimming first means
     * leading and trailing whitespace never reaches the request.
     */
    private fun updatePost(item: FeedsModel) {
        val description = findViewById<EditText>(R.id.editTextDescription).text.toString()
        val description_text = description.trim()
        val apiClient: APIClient = APIClient.getInstance()!!
        val client = apiClient.getClient(this)
        val service = client.create(APIInterface::class.java)
        val call = service.updatePost(item.id, description_text, 0)
        call.enqueue(object : Callback<Model.UpdatePost> {
            override fun onResponse(call: Call<Model.UpdatePost>, response: Response<Model.UpdatePost>) {
                // Only the HTTP status decides success here; the response body is not inspected.
                // On success the activity finishes right after the toast.
                if (response.isSuccessful) {
                    this@FeedLikedUsersActivity.let {
                        Toasty.success(
                            it,
                            "Successfully Edited !",
                            Toasty.LENGTH_SHORT, true
                        ).show()
                        finish()
                    }
                } else {
                    this@FeedLikedUsersActivity.let {
                        Toasty.error(
                            it,
                            "Failed to Edit !",
                            Toasty.LENGTH_SHORT, true
                        ).show()
                    }
                }
            }

            // Runs for transport errors such as no connection, while HTTP error codes go to the
            // else branch above.
            override fun onFailure(call: Call<Model.UpdatePost>, t: Throwable) {
                this@FeedLikedUsersActivity.let {
                    Toasty.error(
                        it,
                        R.string.no_network_message,
                        Toasty.LENGTH_SHORT, true
                    ).show()
                }
            }

        })
    }

    /**
     * Installs a new layout manager and adapter only when the HTTP call succeeds and the body's
     * success flag is true; any other response leaves the list empty with no message.
     */
    fun getFeedLikedUsers(feed_id: Int) {
        val apiClient: APIClient = APIClient.getInstance()!!
        val client = apiClient.getClient(this)

        val service = client.create(APIInterface::class.java)


        val call = service.getFeedLikedUsers(feed_id)

        call.enqueue(object : Callback<Model.GetFeedLikedUsers> {
            override fun onResponse(
                call: Call<Model.GetFeedLikedUsers>,
                response: Response<Model.GetFeedLikedUsers>
            ) {
                if (response.isSuccessful) {
                    // Assumes a successful response always has a body, since body()!! throws on
                    // null.
                    if (response.body()!!.success) {
                        val feedslikedusersList = response.body()!!.data
                        val layoutManager = LinearLayoutManager(this@FeedLikedUsersActivity, RecyclerView.VERTICAL, false)
                        findViewById<RecyclerView>(R.id.recyclerViewlist).layoutManager=layoutManager
                        // The adapter gets the fetched list directly, with null as its second
                        // argument.
                        findViewById<RecyclerView>(R.id.recyclerViewlist).adapter =  FeedsLikedUsersAdapter(feedslikedusersList,null)
                    }
                }

            }

            override fun onFailure(call: Call<Model.GetFeedLikedUsers>, t: Throwable) {
                Log.d("error create", t.toString())

                this@FeedLikedUsersActivity.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }

            }

        })


    }

    /**
     * Only R.id.save starts an edit, and every item, save included, still goes on to the default
     * handling, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> {
                updatePost(feedsmodel)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
