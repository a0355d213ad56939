/*
 * Shows a teacher's ID card built from details fetched from the server. onCreate starts an
 * asynchronous Retrofit request while a progress bar is visible. A successful response is stored
 * in teacherModel and handed to setValues, which fills the card. setValues mixes designation and
 * phone number from the locally stored user with name, address, employee ID and photo from the
 * fetched model, so it may only run after teacherModel is assigned.
 */
package com.valvirix.sactin.IDcard

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.Teacher.TeacherModel

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_teacher_id.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherIDActivity : AppCompatActivity() {

    /**
     * Assigned only in onResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var teacherModel: TeacherModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_id)

        getTeacherDetails()

    }

    /**
     * Called from the success path of getTeacherDetails, after teacherModel is set.
     */
    fun setValues(){
        val user = SharedPrefManager.getInstance(this).user
        findViewById<TextView>(R.id.textViewDesignation).text = user.designation
        findViewById<TextView>(R.id.textViewTeacherName).text = teacherModel.name
        findViewById<TextView>(R.id.textViewAddress).text = teacherModel.permanent_address
        findViewById<TextView>(R.id.textViewMobileNumber).text = "PH No. " + user.number
        findViewById<TextView>(R.id.textViewEmployeeIDNumber).text = "No. " + teacherModel.employee_id
        // The photo field is a path relative to APIClient.BASE_URL, and the empty profile drawable
        // is shown while the image loads.
        Glide.with(this).load(APIClient.BASE_URL + teacherModel.photo).apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(findViewById<CircleImageView>(R.id.imageViewProfile))

    }

    private fun getTeacherDetails(){

        progressBar.visibility = View.VISIBLE
        val client = APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
        val teacherDetailsCall = client.getTeacherDetails()
        // Callbacks arrive on the main thread, so views can be updated directly inside them.
        teacherDetailsCall.enqueue(object : Callback<APIInterface.Model.TeacherDetailsResult> {

            override fun onResponse(
                call: Call<APIInterface.Model.TeacherDetailsResult>,
                response: Response<APIInterface.Model.TeacherDetailsResult>
            ) {

                progressBar!!.visibility=View.GONE
                if (response.isSuccessful) {
                    teacherModel = response.body()!!.data
                    setValues()
                } else {
                    Toasty.error(this@TeacherIDActivity,
                        "Unable to fetch details",
                        Toast.LENGTH_SHORT, true).show()
                    finish()
                }
            }

            // Unlike an HTTP error, a network failure keeps the activity open with an unfilled
            // card and no retry.
            override fun onFailure(call: Call<APIInterface.Model.TeacherDetailsResult>, t: Throwable) {
                progressBar!!.visibility = View.GONE
                Toasty.error(this@TeacherIDActivity,
                    R.string.no_network_message,
                    Toast.LENGTH_SHORT,
                    true).show()
                call.cancel()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Makes the toolbar's up arrow behave like the system back button.
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
