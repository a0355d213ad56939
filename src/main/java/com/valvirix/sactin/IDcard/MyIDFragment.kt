/*
 * Shows one student's ID card. The fragment inflates the card layout, then, once the host activity
 * is created, reads a serialized StudentModel from its arguments under "selected_student" and
 * copies its fields into the card's text views. The photo is loaded with Glide from
 * APIClient.BASE_URL plus the student's photo path, with a placeholder drawable shown until it
 * arrives.
 */
package com.valvirix.sactin.IDcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import kotlinx.android.synthetic.main.fragment_id_card.*

class MyIDFragment : Fragment() {

    companion object {

        fun newInstance(): MyIDFragment {
            return MyIDFragment()
        }
    }

    // Assigned only in onActivityCreated; setValues reads it, so calling setValues before that
    // throws because the lateinit property is still uninitialized.
    lateinit var selected_student:StudentModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_id_card, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without arguments nothing is assigned and setValues is skipped, so the card keeps the
        // layout's default text.
        if (arguments == null)
            return

        selected_student = arguments!!.getSerializable("selected_student") as StudentModel
        setValues()
    }

    fun setValues(){

        textViewStudentName.text = selected_student.student_name

        // For example, gender "M" lowercases to "m" and gives "S/o ", "F" gives "D/o ", and any
        // other value, including an empty one, gives "O/o ".
        if(selected_student.gender.toLowerCase() == "m")
            textViewParentName.text = "S/o " + selected_student.father_name
        else if(selected_student.gender.toLowerCase() == "f")
            textViewParentName.text = "D/o " + selected_student.father_name
        else
            textViewParentName.text = "O/o " + selected_student.father_name


        textViewAddress.text = selected_student.permanent_address
        textViewMobileNumber.text = "PH: " + selected_student.guardian_mobile
        textViewAdmissionNumber.text = "AD No. " + selected_student.admission_no
        textViewClassName.text = selected_student.class_name + " " + selected_student.division_name

        // Glide.with needs a non-null context, and context is null while the fragment is detached
        // from its activity.
        if(context!=null)
            Glide.with(context!!).load(APIClient.BASE_URL + selected_student.photo).apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(imageViewProfile)


    }
}
