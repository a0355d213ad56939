/*
 * Shows one e-diary entry passed in the fragment arguments and lets the parent post a reply to it.
 * onCreateView reads the entry and student id, and onActivityCreated then fills the views from
 * that entry, so the arguments must be read first. The send button calls ediaryReplyParent through
 * Retrofit with today's date, the student id, the entry id and the trimmed message. On success the
 * reply is shown under the entry and the input is cleared. An attachment link, when present, opens
 * through a system chooser.
 */
package com.valvirix.sactin.E_Diary

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils.changeDateFormat
import com.valvirix.sactin.Common.SMSUtils.getMimeType
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.util.Calendar

class StudentDescriptionFragment : Fragment() {
    /**
     * Set in onCreateView from the "e_diary" argument; the views in onActivityCreated read it, so
     * it must be assigned before they run.
     */
    lateinit var eDiary: EdiaryModel
    /**
     * Stays -1 when the "student_id" argument is absent, and is sent unchanged in the reply
     * request.
     */
    var student_id:Int=-1
    var page_count = 0
    var current_page = 1
    var last_page = 0
    var isLastPage: Boolean = false
    var isLoading: Boolean = false

    var mValues: ArrayList<EdiaryModel> = ArrayList()
    var mAdapter: EDiaryAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
      // requireArguments throws if the fragment has no arguments bundle, and the cast throws if
      // "e_diary" is missing or holds another type.
      eDiary = requireArguments().getSerializable("e_diary") as EdiaryModel
       student_id = requireArguments().getInt("student_id",-1)

        return inflater.inflate(R.layout.fragment_student_description, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbarLayoutDescription).setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<TextView>(R.id.textViewDetails).text = eDiary.description
        // Each date label reformats the same server timestamp with its own pattern: "dd" gives the
        // two-digit day, "MMM" the short month name, "EEEE" the full weekday name and "yyyy" the
        // year.
        requireView().findViewById<TextView>(R.id.textViewDate).text = changeDateFormat("yyyy-MM-dd HH:mm:ss","dd",eDiary.created_at)
        requireView().findViewById<TextView>(R.id.textViewMonth).text = changeDateFormat("yyyy-MM-dd HH:mm:ss","MMM",eDiary.created_at)
        requireView().findViewById<TextView>(R.id.textViewDay).text = changeDateFormat("yyyy-MM-dd HH:mm:ss","EEEE",eDiary.created_at)
        requireView().findViewById<TextView>(R.id.textViewYear).text = changeDateFormat("yyyy-MM-dd HH:mm:ss","yyyy",eDiary.created_at)

        // The stored photo value is a path, so it is appended to BASE_URL before Glide loads it
        // into the round profile image.
        Glide.with(this).load(APIClient.BASE_URL+eDiary.vchr_photo).into(requireView().findViewById<CircleImageView>(R.id.imageViewProfile)!!)

        // Null and empty attachment values both hide the link; otherwise a click builds the full
        // URL from BASE_URL.
        if (eDiary.vchr_attachment.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.imageViewAttachment).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.imageViewAttachment).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.imageViewAttachment).setOnClickListener {
                openAttachement(APIClient.BASE_URL+eDiary.vchr_attachment)
            }
        }

        requireView().findViewById<TextView>(R.id.textViewTeacherName).text = eDiary.user.name
        // "HH" is the 24-hour hour while "a" adds the AM/PM marker, so a 14:07 timestamp shows as
        // "14:07 PM".
        requireView().findViewById<TextView>(R.id.textViewTime).text = changeDateFormat("yyyy-MM-dd HH:mm:ss","HH:mm a",eDiary.created_at)

        // Sends the typed reply; the button stays disabled until the request finishes
        requireView().findViewById<FloatingActionButton>(R.id.fabSend).setOnClickListener {
            // Disabling first stops a second tap from sending twice; the blank-message branch
            // below re-enables it, because no request will finish to do so.
            requireView().findViewById<FloatingActionButton>(R.id.fabSend).isEnabled = false
            val message = requireView().findViewById<EditText>(R.id.messageArea).text.toString()
            if (message.trim().isEmpty()){
                requireView().findViewById<FloatingActionButton>(R.id.fabSend).isEnabled = true
                return@setOnClickListener
            }
            val calendar: Calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH counts from zero, so one is added; March gives 2 + 1 = 3.
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DATE)
            // The unpadded day-month-year string goes through changeDateFormat with the same
            // pattern on both sides before it is sent as the reply date.
            val date = changeDateFormat("dd-MM-yyyy","dd-MM-yyyy","$day-$month-$year")

            requireView().findViewById<ProgressBar>(R.id.progressBarDescription).visibility = View.VISIBLE
            val retrofit: Retrofit? = context?.let { APIClient.getInstance()!!.getClient(it) }
            retrofit!!.create(APIInterface::class.java)
                    .ediaryReplyParent(date,student_id,eDiary.id,message.trim())
                    .enqueue(object : Callback<APIInterface.Model.GetEDiaryReply> {
                        override fun onResponse(call: Call<APIInterface.Model.GetEDiaryReply>, response: Response<APIInterface.Model.GetEDiaryReply>) {
                            // The response can arrive after the view is destroyed; returning here
                            // keeps requireView from throwing.
                            if (view == null) return
                            requireView().findViewById<FloatingActionButton>(R.id.fabSend).isEnabled = true
                            requireView().findViewById<ProgressBar>(R.id.progressBarDescription).visibility = View.GONE
                            if (response.isSuccessful) {
                                val res = response.body()!!
                                // An HTTP success can still carry a rejection, which the server
                                // reports through success and message.
                                if (res.success) {

                                    requireView().findViewById<TextView>(R.id.textViewReplyHead).visibility = View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.textViewReply).visibility = View.VISIBLE
                                    // The reply is shown from the local text rather than reloaded
                                    // from the server.
                                    requireView().findViewById<TextView>(R.id.textViewReply).text = message.trim()
                                    requireView().findViewById<EditText>(R.id.messageArea).text = null
                                    requireView().findViewById<EditText>(R.id.messageArea).clearFocus()
                                } else {
                                    context?.let { Toasty.error(it, res.message, Toast.LENGTH_SHORT, true).show() }
                                }
                            } else
                            {
                                // Any non-2xx status gets the same generic error toast.
                                context?.let { Toasty.error(it,"Something Went Wrong !",Toast.LENGTH_SHORT,true).show() }
                            }
                        }

                        // Reached when no usable response exists, such as on a network error; the
                        // button and spinner are reset the same way as in onResponse.
                        override fun onFailure(call: Call<APIInterface.Model.GetEDiaryReply>, t: Throwable) {
                            if (view == null) return
                            requireView().findViewById<FloatingActionButton>(R.id.fabSend).isEnabled = true
                            requireView().findViewById<ProgressBar>(R.id.progressBarDescription).visibility = View.GONE
                            context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                        }
                    })
        }

    }

    /**
     * Opens the link with ACTION_VIEW and the MIME type getMimeType derives from it, first through
     * a chooser started in a new task; if starting the chooser throws, it starts the plain intent
     * instead.
     */
    private fun openAttachement(link:String){
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(link), getMimeType(link))
        try {
            val chooser = Intent.createChooser(intent, "open")
            chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(chooser)
        } catch (e: Exception) {
            startActivity(intent)
        }
    }
}
