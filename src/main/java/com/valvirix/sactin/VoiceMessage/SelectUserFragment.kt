/*
 * Lets the user tick recipients from the list that getVoiceUsers returns, then hands them back to
 * the previous screen. The done button starts disabled, and the adapter's onCheckChanged callback
 * sets it from whether anything is checked. On done, the selected list is written into the
 * previous back stack entry's SavedStateHandle as "user_ids" before the pop, so that screen can
 * read it when it shows again.
 */
package com.valvirix.sactin.VoiceMessage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.VoiceUsersResult
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Chooses the users a voice message goes to; "done" hands their ids back to SendVoiceFragment. */
class SelectUserFragment : Fragment() {
    /**
     * Set in onActivityCreated, and the listener built there reads it, so it exists before any
     * check change can arrive.
     */
    private lateinit var mAdapter: ListChooserAdapter

    interface OnListClickListener {
        fun onListClick(item: ListItemModel)
        fun onCheckChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_select_user, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val done = requireView().findViewById<AppCompatButton>(R.id.appCompatButton)
        // Nothing is ticked at first, so there is nothing to hand back yet.
        done.isEnabled = false
        mAdapter = ListChooserAdapter(ArrayList(), object : OnListClickListener {
            override fun onListClick(item: ListItemModel) {
            }

            override fun onCheckChanged() {
                // Rechecked on each change, so unticking the last user disables the button again.
                done.isEnabled = mAdapter.checkIfAnySelected()
            }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        done.setOnClickListener {
            // The !! throws when no entry sits below this one on the back stack.
            findNavController().previousBackStackEntry!!.savedStateHandle.set("user_ids", mAdapter.getSelectedList())
            findNavController().popBackStack()
        }

        APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)
            .getVoiceUsers().enqueue(object : Callback<VoiceUsersResult> {
                override fun onResponse(call: Call<VoiceUsersResult>, response: Response<VoiceUsersResult>) {
                    // An error reply leaves the list empty and shows no message.
                    if (response.isSuccessful) mAdapter.setList(response.body()!!.data)
                }

                override fun onFailure(call: Call<VoiceUsersResult>, t: Throwable) {
                    Toasty.error(requireContext(), R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
