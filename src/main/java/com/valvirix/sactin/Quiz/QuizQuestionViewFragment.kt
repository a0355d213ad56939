/*
 * Shows a teacher the questions of one quiz and deletes a question on request. The quiz arrives as
 * a serialized argument, and its questions are fetched once. The adapter's click callback starts a
 * delete request, and the row changes only after the server confirms.
 */
package com.valvirix.sactin.Quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The questions of a teacher's quiz (arg "Quiz"), the correct option marked; the delete icon deletes a question. */
class QuizQuestionViewFragment : Fragment() {
    /**
     * Rebuilt on each use, and needs the fragment to be attached.
     */
    private val api get() = APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_quiz_questions_teacher, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The argument must be present, since the non-null cast fails otherwise.
        val quiz = requireArguments().getSerializable("Quiz") as QuizModel
        activity?.findViewById<Toolbar>(R.id.toolbarLayout)?.title = quiz.quiz_name
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        api.getQuizQuestions(quiz.id).enqueue(object : Callback<APIInterface.Model.GetQuizQuestionListResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetQuizQuestionListResult>, response: Response<APIInterface.Model.GetQuizQuestionListResult>) {
                // The reply may arrive after the view is gone, in which case nothing is set; a
                // null body shows an empty list.
                getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
                    QuizQuestionsTeacherAdapter(response.body()?.data ?: ArrayList(), object : QuizQuestionsTeacherAdapter.OnClickListener {
                        // Any click the adapter reports deletes the question at once; there is no
                        // confirmation step here.
                        override fun onClicked(item: QuizQuestionModel, position: Int) = deleteQuestion(item, position)
                    })
            }

            override fun onFailure(call: Call<APIInterface.Model.GetQuizQuestionListResult>, t: Throwable) = noNetwork()
        })
    }

    private fun deleteQuestion(question: QuizQuestionModel, position: Int) {
        api.deleteQuizQuestion(question.id).enqueue(object : Callback<APIInterface.Model.DeleteResult> {
            override fun onResponse(call: Call<APIInterface.Model.DeleteResult>, response: Response<APIInterface.Model.DeleteResult>) {
                // Uses the position captured at click time; the adapter is looked up again because
                // the view may have changed or be gone by now.
                if (response.body()?.success == true)
                    (view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as? QuizQuestionsTeacherAdapter)?.removeQuiz(position)
                else context?.let { Toasty.error(it, response.body()?.message ?: "Failed to delete", Toast.LENGTH_SHORT, true).show() }
            }

            override fun onFailure(call: Call<APIInterface.Model.DeleteResult>, t: Throwable) = noNetwork()
        })
    }

    private fun noNetwork() {
        // Shows no toast once the fragment is detached.
        context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
    }
}
