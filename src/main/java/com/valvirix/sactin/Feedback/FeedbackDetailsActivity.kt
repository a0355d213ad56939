/*
 * Shows one feedback item, passed in through the launching intent, and lays it out according to
 * whether the signed-in user's role equals SMSUtils.TEACHER_CODE. onCreate inflates the layout,
 * wires the back arrow and loads the "feedback" extra into the lateinit field, and only then calls
 * DisplayData, which reads that field. For a teacher opening an unread item, DisplayData also
 * starts changeReadStatus, an asynchronous Retrofit request whose outcome is only logged and never
 * changes the screen.
 */
package com.valvirix.sactin.Feedback

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

import kotlinx.android.synthetic.main.activity_feedback_details.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbackDetailsActivity : AppCompatActivity() {
    /**
     * Set in onCreate before DisplayData runs; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var feedback : FeedbackModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_details)
        imageViewBack.setOnClickListener {
            onBackPressed()
        }
        // If the extra is missing or holds another type, this cast throws, so callers must put a
        // FeedbackModel under the key "feedback".
        feedback = intent.getSerializableExtra("feedback") as FeedbackModel
        DisplayData()
    }

    private fun DisplayData() {
        // A teacher sees the parent who sent the feedback, while any other role sees the addressed
        // teacher and the subject.
        if (SharedPrefManager.getInstance(this).user.role == SMSUtils.TEACHER_CODE){
            textView11.text = "From, "
            textViewName.text = feedback.parent_name
            textViewDescription.text = "Parent of  " + feedback.student_name
            imageViewStatus.visibility = View.GONE
            // The photo URL is BASE_URL joined directly to the stored path, and the placeholder
            // shows until Glide finishes loading.
            val requestOptions = RequestOptions().placeholder(R.drawable.empty_profile)
            Glide.with(this).load(
                APIClient.BASE_URL + feedback.parent_photo
            ).apply(requestOptions).into(imageViewProfile)
            // Only status 0 sends the request, and the local read_status stays 0 afterwards, so
            // reopening this same object sends it again.
            if (feedback.read_status == 0) {
                changeReadStatus(feedback.feedback_id)
            }

        }else{
            textView11.text = "To, "
            textViewName.text = feedback.teacher_name
            textViewDescription.text = feedback.subject
            val requestOptions = RequestOptions().placeholder(R.drawable.empty_profile)
            Glide.with(this).load(
                APIClient.BASE_URL + feedback.teacher_photo
            ).apply(requestOptions).into(imageViewProfile)
        }
        // Status 0 tints the icon blue, while 1 and any other value tint it grey.
        when (feedback.read_status) {
            0 -> {
                imageViewStatus.setColorFilter(
                    ContextCompat.getColor(this, R.color.blue),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            }
            1 -> {
                imageViewStatus.setColorFilter(
                    ContextCompat.getColor(this, R.color.grey),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            }
            else -> {
                imageViewStatus.setColorFilter(
                    ContextCompat.getColor(this, R.color.grey),
                    android.graphics.PorterDuff.Mode.SRC_IN
                )
            }
        }
        editTextFeedback.text = feedback.parent_feedback
        // Both labels parse the same created_at, so it must match "yyyy-MM-dd HH:mm:ss"; "hh:mm
        // aa" gives a 12-hour time with an AM/PM marker.
        textViewDate.text = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy", feedback.created_at)
        textViewTime.text = SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "hh:mm aa", feedback.created_at)
    }

    private fun changeReadStatus(feedbackId: Int) {
        val apiInterface: APIInterface =
            APIClient.getInstance()!!.getClient(this).create(
                APIInterface::class.java
            )
        val call = apiInterface.ChangeReadStatusFeedBack(feedbackId)
        call.enqueue(object :
            Callback<APIInterface.Model.ChangeReadStatusFeedBack> {
            override fun onResponse(
                call: Call<APIInterface.Model.ChangeReadStatusFeedBack>,
                response: Response<APIInterface.Model.ChangeReadStatusFeedBack>
            ) {
                // Non-2xx responses are ignored without any message.
                if (response.isSuccessful) {
                    Log.d("success", "success")
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.ChangeReadStatusFeedBack>,
                t: Throwable
            ) {
                // A failure only cancels the call with no retry, so the server keeps the item
                // unread until it is opened again.
                call.cancel()
            }
        })
    }
}
