/*
 * Lets the user write feedback for one teacher and send it to the server. The fragment's arguments
 * give the student id, the teacher id and the teacher's header details, which setValues then shows
 * on screen. Pressing the send button disables it and calls sendFeedBack, which checks the text,
 * shows a progress bar and posts the feedback through Retrofit. Each outcome hides the progress
 * bar, turns the button back on and shows a toast. Only a body status of "success" finishes the
 * host activity with RESULT_OK.
 */
package com.valvirix.sactin.Feedback

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * A simple [Fragment] subclass.
 * Use the [AddFeedBackFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class AddFeedBackFragment : Fragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_add_feedback, container, false)
    }


    /**
     * These fields are filled from the arguments in onActivityCreated; without arguments the ids
     * stay 0 and the strings stay empty.
     */
    var student_id = 0
    var teacher_id = 0
    var teacher_name = ""
    var teacher_subject = ""
    var teacher_image = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (arguments != null) {
            student_id = requireArguments().getInt("student_id")
            teacher_id = requireArguments().getInt("teacher_id")
            // The "" default covers a missing key, so the string fields are never null.
            teacher_image = requireArguments().getString("teacher_image", "")
            teacher_subject = requireArguments().getString("teacher_subject", "")
            teacher_name = requireArguments().getString("teacher_name", "")
        }

        // This must run after the fields are assigned, because setValues reads them to fill the
        // header.
        setValues()

        requireView().findViewById<Button>(R.id.buttonSendFeedback).setOnClickListener {
            // The button is disabled before sending so it cannot start a second request while one
            // is pending; every path in sendFeedBack and its callbacks turns it back on.
            requireView().findViewById<Button>(R.id.buttonSendFeedback).isEnabled = false
            sendFeedBack()
        }

    }


    private fun setValues() {
        activity?.let {
            // The image URL is BASE_URL followed by teacher_image; the placeholder shows while the
            // image loads.
            Glide.with(it.applicationContext)
                    .load(APIClient.BASE_URL + teacher_image)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(requireView().findViewById<CircleImageView>(R.id.imageViewProfile))
        }

        requireView().findViewById<TextView>(R.id.textViewTitle).text = teacher_name
        requireView().findViewById<TextView>(R.id.textViewDescription).text = teacher_subject

    }

    private fun sendFeedBack() {

        val feedBack = requireView().findViewById<EditText>(R.id.editTextFeedback).text.toString()

        // Only zero-length text is rejected, so text made only of spaces is still sent.
        if (feedBack.isEmpty()) {
            requireView().findViewById<EditText>(R.id.editTextFeedback).error = "Please type something"
            requireView().findViewById<EditText>(R.id.editTextFeedback).requestFocus()
            requireView().findViewById<Button>(R.id.buttonSendFeedback).isEnabled = true
            return
        }

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // The client needs the activity, so this is null when the fragment is detached.
        val client: Retrofit? = activity?.let { APIClient.getInstance()!!.getClient(it) }

        client!!.create(APIInterface::class.java).sendParentFeedback(student_id, teacher_id, feedBack)
                .enqueue(object : Callback<APIInterface.Model.SendFeedBackResult> {
                    override fun onResponse(call: Call<APIInterface.Model.SendFeedBackResult>, response: Response<APIInterface.Model.SendFeedBackResult>) {

                        // The progress bar and button are reset before the result is checked, so
                        // success and error both leave the form usable.
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.buttonSendFeedback).isEnabled = true

                        // An HTTP success is not enough: the body's status must also equal
                        // "success"; any other status shows the retry toast.
                        if (response.isSuccessful) {

                            if (response.body()!!.status == "success") {
                                activity?.let { it1 -> Toasty.success(it1, "Feedback send Successfully", Toast.LENGTH_SHORT, true).show() }
                                // RESULT_OK tells whoever started the activity that the feedback
                                // was stored.
                                activity?.setResult(Activity.RESULT_OK)
                                activity?.finish()

                            } else {
                                activity?.let { it1 -> Toasty.error(it1, "Failed to send Feedback,Please try again", Toast.LENGTH_SHORT, true).show() }
                            }

                        } else {
                            activity?.let { it1 -> Toasty.error(it1, "Failed to send Feedback, Something went wrong !", Toast.LENGTH_SHORT, true).show() }
                        }

                    }

                    // This runs when no usable response arrives, such as a network error, and
                    // shows the no-network message.
                    override fun onFailure(call: Call<APIInterface.Model.SendFeedBackResult>, t: Throwable) {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.buttonSendFeedback).isEnabled = true
                        activity?.let { it1 -> Toasty.error(it1, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                        call.cancel()
                    }

                })

    }

    companion object {

        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment AddFeedBackFragment.
         */
        fun newInstance(): AddFeedBackFragment {
            // The instance has no arguments, so the ids stay 0 unless the caller sets arguments
            // before the fragment is attached.
            return AddFeedBackFragment()
        }
    }

}
