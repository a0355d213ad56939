/*
 * Loads the classes into one spinner and, each time a class is chosen, that class's divisions into
 * another; Send posts the trimmed description with the selected class and division and goes back
 * on success. Every call goes through then, which skips the callback once the fragment is detached
 * and shows a network error on failure.
 */
package com.valvirix.sactin.E_Diary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.ClassModel
import com.valvirix.sactin.Student.DivisionModel
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Writes a new e-diary entry to a class and division, then goes back to the list. */
class CreateEDiaryFragment : Fragment() {
    /**
     * Kept in the same order as the spinners' adapters, so a spinner position indexes straight
     * into them.
     */
    var classes: List<ClassModel> = ArrayList()
    var divisions: List<DivisionModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_create_ediary, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val service = APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)
        val spinnerClass = view.findViewById<Spinner>(R.id.appCompatSpinnerClass)
        val spinnerDivision = view.findViewById<Spinner>(R.id.appCompatSpinnerDivision)
        val send = view.findViewById<View>(R.id.buttonSend)

        service.getClasses().then {
            // A failed call or a missing body leaves the list and spinner as they were.
            classes = it?.data ?: return@then
            spinnerClass.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_item, classes.map { c -> c.class_name })
        }
        spinnerClass.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, v: View?, position: Int, id: Long) {
                // the class's divisions only: none until they come, and none from a reply for another class
                divisions = ArrayList()
                spinnerDivision.adapter = null
                service.getDivisions(classes[position].class_id).then {
                    if (position != spinnerClass.selectedItemPosition) return@then
                    divisions = it?.data ?: return@then
                    spinnerDivision.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_item, divisions.map { d -> d.division_name })
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        send.setOnClickListener {
            // Nothing is sent while no division is loaded or selected, since getOrNull gives null
            // for -1 or an index past the end.
            val division = divisions.getOrNull(spinnerDivision.selectedItemPosition) ?: return@setOnClickListener
            // Disabled until the reply comes, so a second tap cannot post the entry twice.
            send.isEnabled = false
            val description = view.findViewById<EditText>(R.id.editTextDescription).text.toString().trim()
            // The class comes from the spinner's current position, the one the loaded divisions
            // belong to.
            service.createEdiary(classes[spinnerClass.selectedItemPosition].class_id, division.division_id, description).then {
                send.isEnabled = true
                // A reply with success false shows the server's message; a null answer shows
                // nothing more here.
                if (it?.success == true) findNavController().popBackStack()
                else if (it != null) Toasty.error(requireContext(), it.message, Toast.LENGTH_SHORT, true).show()
            }
        }
    }

    /** Calls the server; while the screen is shown, [done] gets the answer, or null if there is none. */
    private fun <T> Call<T>.then(done: (T?) -> Unit) = enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // Retrofit gives a null body for unsuccessful HTTP codes, so done then gets null
            // without a toast.
            if (isAdded) done(response.body())
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // requireContext throws once the fragment is detached, hence the isAdded checks.
            if (!isAdded) return
            Toasty.error(requireContext(), R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            done(null)
        }
    })
}
