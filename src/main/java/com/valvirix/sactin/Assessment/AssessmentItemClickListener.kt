/*
 * Opens the assessment detail screen when a row is tapped, passing the tapped AssessmentModel in a
 * Bundle under "exam".
 */
package com.valvirix.sactin.Assessment

import android.os.Bundle

import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.R

class AssessmentItemClickListener(private val callback: TeacherAssessmentCallback) : AssessmentAdapter.OnListClickListener {


    override fun onlistclicked(item: AssessmentModel) {

        val bundle = Bundle().apply {
            putSerializable("exam",item)

        }

       // Uses the callback's fragment, which must sit inside a navigation host.
       callback.fragment.findNavController().navigate(R.id.action_teacherAssessmentFragment_to_assessmentDetailFragment,bundle)

    }
}
