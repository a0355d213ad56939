/*
 * Lets a student join the video conference for their class and division. The student arrives as a
 * serialized "student" argument, which is read once the activity exists. A button click fetches
 * the room with an asynchronous Retrofit call while a progress bar shows. The callbacks hide the
 * bar, then either navigate to the conference room with the student and the room key or show an
 * error toast.
 */
package com.valvirix.sactin.Conference

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class ConferenceHomeFragment : Fragment() {

    /**
     * Set in onActivityCreated; getRoomID reads its class_id and division_id.
     */
    private lateinit var student:StudentModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_conference_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws if the arguments are missing or "student" is not a StudentModel.
        student = requireArguments().getSerializable("student") as StudentModel

        requireView().findViewById<Button>(R.id.buttonJoin).setOnClickListener {
            getRoomID()
        }
    }

    private fun getRoomID() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        val retrofit: Retrofit? = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apii: APIInterface = retrofit!!.create(APIInterface::class.java)

        val call = apii.getConferenceRooms(student.class_id, student.division_id)

        call.enqueue(object : Callback<APIInterface.Model.GetConferenceRoomResult?>{
            override fun onResponse(
                call: Call<APIInterface.Model.GetConferenceRoomResult?>,
                response: Response<APIInterface.Model.GetConferenceRoomResult?>
            ) {
                // The reply can arrive after the view is destroyed, and requireView would then
                // throw, so the callback stops here.
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                // A non-successful HTTP status only hides the progress bar and shows no message.
                if(response.isSuccessful)
                {
                    if(response.body()!!.success)
                    {
                        val args = Bundle()
                        args.putSerializable("student",student)
                        // The room key is passed under the "room_id" key, next to the same student
                        // object.
                        args.putString("room_id",response.body()!!.conference.room_key)
                        findNavController().navigate(R.id.ConferenceRoomFragment, args)
                    }
                    else
                    {
                        context?.let { Toasty.error(it, response.body()!!.message.toString(), Toast.LENGTH_SHORT, true).show() }
                    }
                }
            }

            // Runs on network or conversion errors, so a generic no-network message is shown.
            override fun onFailure(
                call: Call<APIInterface.Model.GetConferenceRoomResult?>,
                t: Throwable
            ) {
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }
        })
    }

    companion object {
        /**
         * Returns a fragment with no arguments, so "student" must be set before it reaches
         * onActivityCreated.
         */
        fun newInstance(): ConferenceHomeFragment = ConferenceHomeFragment()
    }
}
