/*
 * Displays the teacher list screen: onCreateView inflates teacher_list_fragment without attaching
 * it to the container, then onActivityCreated fetches a TeacherListViewModel scoped to this
 * fragment, so viewModel must not be read before that callback runs.
 */
package com.valvirix.sactin.Teacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.valvirix.sactin.R

class TeacherListFragment : Fragment() {

    companion object {
        fun newInstance() = TeacherListFragment()
    }

    private lateinit var viewModel: TeacherListViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.teacher_list_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to this fragment returns the same ViewModel instance when a configuration change
        // recreates the fragment.
        viewModel = ViewModelProviders.of(this).get(TeacherListViewModel::class.java)
    }

}
