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
    var classes: List<ClassModel> = ArrayList()
    var divisions: List<DivisionModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_create_ediary, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val service = APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)
        val spinnerClass = view.findViewById<Spinner>(R.id.appCompatSpinnerClass)
        val spinnerDivision = view.findViewById<Spinner>(R.id.appCompatSpinnerDivision)

        service.getClasses().enqueue(object : Callback<APIInterface.Model.ClassListResult> {
            override fun onResponse(call: Call<APIInterface.Model.ClassListResult>, response: Response<APIInterface.Model.ClassListResult>) {
                if (!response.isSuccessful || !isAdded) return
                classes = response.body()!!.data
                spinnerClass.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_item, classes.map { it.class_name })
            }

            override fun onFailure(call: Call<APIInterface.Model.ClassListResult>, t: Throwable) {
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }
        })

        spinnerClass.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, v: View?, position: Int, id: Long) {
                service.getDivisions(classes[position].class_id).enqueue(object : Callback<APIInterface.Model.DivisionListResult> {
                    override fun onResponse(call: Call<APIInterface.Model.DivisionListResult>, response: Response<APIInterface.Model.DivisionListResult>) {
                        if (!response.isSuccessful || !isAdded) return
                        divisions = response.body()!!.data
                        spinnerDivision.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_item, divisions.map { it.division_name })
                    }

                    override fun onFailure(call: Call<APIInterface.Model.DivisionListResult>, t: Throwable) {
                        context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                    }
                })
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        view.findViewById<View>(R.id.buttonSend).setOnClickListener { button ->
            val division = divisions.getOrNull(spinnerDivision.selectedItemPosition) ?: return@setOnClickListener
            button.isEnabled = false
            val description = view.findViewById<EditText>(R.id.editTextDescription).text.toString().trim()
            service.createEdiary(classes[spinnerClass.selectedItemPosition].class_id, division.division_id, description)
                .enqueue(object : Callback<APIInterface.Model.CreateEDiaryResult> {
                    override fun onResponse(call: Call<APIInterface.Model.CreateEDiaryResult>, response: Response<APIInterface.Model.CreateEDiaryResult>) {
                        button.isEnabled = true
                        if (response.body()?.success == true) findNavController().popBackStack()
                        else context?.let { Toasty.error(it, response.body()?.message ?: "Something Went Wrong !", Toast.LENGTH_SHORT, true).show() }
                    }

                    override fun onFailure(call: Call<APIInterface.Model.CreateEDiaryResult>, t: Throwable) {
                        button.isEnabled = true
                        context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                    }
                })
        }
    }
}
