/*
 * Lets the user edit the description of an existing feed post. The post arrives as a serialized
 * intent extra, the options menu supplies a save action, and selecting it sends the trimmed text
 * of the description field to the server through Retrofit. The request runs asynchronously, and
 * the screen closes only after a successful response, so a failed edit leaves the text in place
 * for another try.
 */
package com.valvirix.sactin.Feeds

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import java.io.File
import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateFeedActivity : AppCompatActivity(){
    var doneMenu: MenuItem? = null
    lateinit var user: SharedPrefManager.User
    var adapter: FeedsAdapter? = null
    var selected_student: StudentModel? = null
    private var mValues: MutableList<FeedsModel> = ArrayList()

    var width: Int = 0
    var height: Int = 0
    var file: File? = null
    /**
     * Set once in onCreate; updatePost reads only its id.
     */
    lateinit var feedsmodel:FeedsModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_feed)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)

        user = SharedPrefManager.getInstance(this).user
        // The cast throws if the intent has no "feeds" extra or one of another type, so callers
        // must put a FeedsModel under that key.
        feedsmodel = intent.getSerializableExtra("feeds") as FeedsModel


    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        doneMenu = menu?.findItem(R.id.action_done)
        return true
    }

    private fun updatePost(item: FeedsModel){
        val editTextDescription = findViewById<EditText>(R.id.editTextDescription)
        var description = editTextDescription.text.toString()



        // An entry of only spaces becomes an empty string and is still sent.
        description = description.trim() //removes white spaces before and after the strings

        val apiInterface = APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
        val call = apiInterface.updatePost(item.id,description,0)

        call.enqueue(object : Callback<APIInterface.Model.UpdatePost> {
            override fun onResponse(call: Call<APIInterface.Model.UpdatePost>, response: Response<APIInterface.Model.UpdatePost>) {
                // isSuccessful is true only for HTTP 2xx codes; the body is not inspected, so any
                // 2xx counts as a saved edit.
                if (response.isSuccessful) {
                    Toasty.success(
                        this@UpdateFeedActivity,
                        "Successfully Edited !",
                        Toasty.LENGTH_SHORT, true
                    ).show()
                    finish()

                } else {
                    Toasty.error(
                        this@UpdateFeedActivity,
                        "Failed to Edit !",
                        Toasty.LENGTH_SHORT, true
                    ).show()
                }
            }

            // Runs when no response arrives, such as on a network error; the screen stays open.
            override fun onFailure(call: Call<APIInterface.Model.UpdatePost>, t: Throwable) {
                Toasty.error(
                    this@UpdateFeedActivity,
                    R.string.no_network_message,
                    Toasty.LENGTH_SHORT, true
                ).show()
            }
        })


    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save)
        {
             updatePost(feedsmodel)
        }
        // The save branch also falls through, so the result always comes from the superclass.
        return super.onOptionsItemSelected(item)
    }
}
