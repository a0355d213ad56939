/*
 * Lists one student's quizzes and opens the home screen of the quiz that is tapped. The student id
 * comes from the fragment's arguments. The list is fetched once each time the view is created. A
 * tapped item is passed on together with the same student id in the navigation bundle.
 */
package com.valvirix.sactin.Quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** QuizActivity's first screen: the child's ("selected_student_id") quizzes with their scores; a tap opens a quiz's intro. */
class QuizListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_quiz_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.findViewById<View>(R.id.toolbarLayout)?.visibility = View.VISIBLE
        // getInt returns 0 when the argument is absent, and that 0 would then be sent as the
        // student id.
        val studentId = requireArguments().getInt("selected_student_id")
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java).getQuizListStudent(studentId)
            .enqueue(object : Callback<APIInterface.Model.GetQuizListStudent> {
                override fun onResponse(call: Call<APIInterface.Model.GetQuizListStudent>, response: Response<APIInterface.Model.GetQuizListStudent>) {
                    // A null body is treated as no quizzes, which makes the no-data text visible.
                    val quizzes = response.body()?.data ?: ArrayList()
                    // The reply can arrive after the view is destroyed; in that case nothing is
                    // updated.
                    val list = getView() ?: return
                    list.findViewById<TextView>(R.id.textViewNoData).visibility = if (quizzes.isEmpty()) View.VISIBLE else View.GONE
                    list.findViewById<RecyclerView>(R.id.recyclerView).adapter = QuizListAdapter(quizzes, object : QuizListAdapter.OnListClickListener {
                        override fun onListClick(item: QuizModel) {
                            // The quiz object itself goes into the bundle, so its type must be one
                            // that bundleOf accepts.
                            findNavController().navigate(R.id.action_quizListFragment_to_quizHomeFragment, bundleOf("quiz" to item, "student_id" to studentId))
                        }
                    })
                }

                override fun onFailure(call: Call<APIInterface.Model.GetQuizListStudent>, t: Throwable) {
                    // Skipped when the fragment is no longer attached.
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }
            })
    }
}
