/*
 * Lets the user pick who gets a recorded voice message and uploads it in one multipart request.
 * Phone contacts fill mValues and are shown through UsersAdapter;
 * SendVoiceFragmentGetPhoneNumbersClosure loads them with a main-looper Handler. Ids of app users
 * come back from the selection screen through this back stack entry's saved state under "user_ids"
 * and replace userIds. On send, the checked contacts' numbers and userIds are each joined with
 * commas and posted with the file from the "output_uri" argument. The reply either moves on to the
 * success screen or shows a toast.
 */
package com.valvirix.sactin.VoiceMessage

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.SendVoiceResult
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

/** Sends the recording (argument output_uri) to the checked phone contacts and the users chosen in SelectUserFragment. */
class SendVoiceFragment : Fragment() {
    /**
     * Contacts shown in the list; sendVoice sends only to the entries whose ischecked is set.
     */
    val mValues: MutableList<ContactUserModel> = ArrayList()
    lateinit var mAdapter: UsersAdapter
    /**
     * Ids of users picked in the selection screen. It stays empty until that screen returns, and
     * each return replaces the whole list rather than adding to it.
     */
    private var userIds = ArrayList<Int>()

    interface OnListClickListener {
        fun onListClick(item: ContactUserModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_send_voice, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mAdapter = UsersAdapter(mValues, SendVoiceFragmentSetupRecyclerViewMListnerClosure())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // The Handler is bound to the main looper, so work the closure posts through it can touch
        // views.
        SendVoiceFragmentGetPhoneNumbersClosure(this, Handler(Looper.getMainLooper()), true)()

        // The selection screen leaves its result on this entry's saved state. Observing with
        // viewLifecycleOwner delivers it when this screen shows again, and stops once the view is
        // destroyed.
        findNavController().currentBackStackEntry!!.savedStateHandle.getLiveData<ArrayList<Int>>("user_ids")
            .observe(viewLifecycleOwner) {
                userIds = it
                // The label counts ids, e.g. three chosen users gives "3 users selected".
                requireView().findViewById<TextView>(R.id.textViewSelectedUsers).text = "${it.size} users selected"
            }
        requireView().findViewById<Button>(R.id.buttonSelectUsers).setOnClickListener {
            findNavController().navigate(R.id.action_SendVoiceFragment_to_SelectUserFragment)
        }
        requireView().findViewById<AppCompatButton>(R.id.appCompatButton).setOnClickListener { sendVoice() }
    }

    private fun sendVoice() {
        // Numbers of checked contacts only, e.g. two checked rows give [a, b], which is sent as
        // "a,b".
        val numbers = mValues.filter { it.ischecked }.map { it.getMobile_number() }
        // Either kind of recipient is enough; with neither, no request is made.
        if (userIds.isEmpty() && numbers.isEmpty()) {
            Toasty.warning(requireContext(), "Choose whom to send it to", Toast.LENGTH_SHORT, true).show()
            return
        }
        // The argument must hold a URI with a local file path; a URI with no path throws here.
        val file = File(Uri.parse(requireArguments().getString("output_uri")).path!!)
        // The file goes in the "voice" part under its own name. The user ids and numbers follow as
        // plain-text parts, and an empty list is sent as an empty string.
        val voice = MultipartBody.Part.createFormData("voice", file.name, RequestBody.create(MediaType.parse("audio/*"), file))
        val text = MediaType.parse("text/plain")
        // The progress bar stays visible until one of the callbacks hides it.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)
            .sendVoiceMessage(voice, RequestBody.create(text, userIds.joinToString(",")), RequestBody.create(text, numbers.joinToString(",")))
            .enqueue(object : Callback<SendVoiceResult> {
                override fun onResponse(call: Call<SendVoiceResult>, response: Response<SendVoiceResult>) {
                    // Replies can arrive after the view is gone. Returning early keeps
                    // requireContext and navigation from running on a detached screen.
                    if (view == null) return
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    // A non-2xx reply shows its HTTP reason phrase from response.message().
                    if (response.isSuccessful) findNavController().navigate(R.id.action_SendVoiceFragment_to_SuccessMessageFragment)
                    else Toasty.error(requireContext(), response.message(), Toast.LENGTH_SHORT, true).show()
                }

                // Reached when no reply was received or it could not be read; either way the
                // network message is shown.
                override fun onFailure(call: Call<SendVoiceResult>, t: Throwable) {
                    if (view == null) return
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    Toasty.error(requireContext(), R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
