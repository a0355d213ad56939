/*
 * A dialog that lets the user pick a class, then one of its divisions, and reports each choice to
 * the host activity. On attach it takes the activity as its Listener. On view creation it loads
 * the classes. A tap on a class reports its id at once and loads that class's divisions into the
 * second list. A tap on a division reports its id and closes the dialog. Every network reply goes
 * through load, which drops replies once the dialog is no longer added.
 */
package com.valvirix.sactin.Chat

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Filters a list by class, then by a division of that class; the host activity is the [Listener]. */
class AdvancedFiltersDialogFragment : DialogFragment() {
    private lateinit var mListener: Listener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host has to implement Listener; any other context makes this cast throw on attach.
        mListener = context as Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_advanced_filters, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val apiInterface = APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)
        val listViewClasses = view.findViewById<ListView>(R.id.listViewClasses)
        val listViewDivisions = view.findViewById<ListView>(R.id.listViewDivisions)
        load(apiInterface.getClasses()) { classes ->
            listViewClasses.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, classes.data.map { it.class_name })
            listViewClasses.setOnItemClickListener { _, _, position, _ ->
                val classId = classes.data[position].class_id
                // The class id is reported before its divisions arrive, so the listener has a
                // class choice even if the user closes without picking a division.
                mListener.onClassIdChoosed(classId)
                // Each class tap starts a new request, and each reply replaces the divisions
                // adapter and its click listener. Whichever reply arrives last decides the list.
                load(apiInterface.getDivisions(classId)) { divisions ->
                    listViewDivisions.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, divisions.data.map { it.active_division.division_name })
                    listViewDivisions.setOnItemClickListener { _, _, index, _ ->
                        mListener.onDivisionIdChoosed(divisions.data[index].division_id)
                        dismiss()
                    }
                }
            }
        }
    }

    /** Hands the answer of [call] to [done] while the dialog is shown. */
    private fun <T> load(call: Call<T>, done: (T) -> Unit) = call.enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // isAdded guards the requireContext calls inside done, which would throw after
            // dismissal. An unsuccessful reply is dropped without a message.
            if (response.isSuccessful && isAdded) done(response.body()!!)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            if (isAdded) Toasty.error(requireContext(), R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
        }
    })

    interface Listener {
        fun onClassIdChoosed(classId: Int)
        fun onDivisionIdChoosed(divisionId: Int)
    }

    companion object {
        fun newInstance() = AdvancedFiltersDialogFragment()
    }
}
