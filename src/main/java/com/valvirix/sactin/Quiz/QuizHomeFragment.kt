/*
 * Shows one quiz's title, loads its questions from the API to fill in the mark and time labels,
 * and on the start button asks the server to start the quiz before navigating to the quiz screen.
 * The quiz and student id come from the fragment arguments in onActivityCreated. getQuizList must
 * run after mQuiz is set, because it reads mQuiz.id. Its successful result replaces mValues, which
 * startQuiz later forwards together with student_id and mQuiz. Every network callback returns
 * early once the view is gone.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Bundle keys written by newInstance and read back in onCreate into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class QuizHomeFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Assigned in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mQuiz: QuizModel
    /**
     * Starts empty and is replaced only by a successful question fetch, so pressing start before
     * that forwards an empty list.
     */
    var mValues: ArrayList<QuizQuestionModel> = arrayListOf()
    /**
     * -1 is both the initial value and the fallback when the "student_id" argument is absent.
     */
    var student_id = -1;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_quiz_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Hides the host activity's toolbar, whose id comes from the R class of a different
        // package.
        activity?.findViewById<Toolbar>(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)?.visibility=View.GONE
        // Throws if the "quiz" argument is missing or is not a QuizModel.
        mQuiz = requireArguments().getSerializable("quiz") as QuizModel
        student_id=requireArguments().getInt("student_id",-1)
        requireView().findViewById<TextView>(R.id.texttitle).text = mQuiz.quiz_name

        getQuizList()



        requireView().findViewById<Button>(R.id.button_Start).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Only a status of exactly 1 starts the quiz; any other value just shows a warning
                // toast.
                if (mQuiz.question_publish_status==1){
                    startQuiz()
                }else {
                    context?.let { Toasty.warning(it, "Quiz not Published", Toast.LENGTH_SHORT, true).show() }
                }
            }

        })
    }

    fun getQuizList(){
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility=View.VISIBLE
        // The !! throws when the fragment is detached and context is null.
        val apii =
            context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)
        apii.getQuizQuestions(mQuiz.id)
            .enqueue(object :
                Callback<APIInterface.Model.GetQuizQuestionListResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetQuizQuestionListResult>,
                    response: Response<APIInterface.Model.GetQuizQuestionListResult>
                ) {
                    // The callback arrives asynchronously, and requireView would throw if the view
                    // was destroyed meanwhile.
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility=View.GONE
                   if (response.isSuccessful){
                       // The !! throws if a successful response carries no body.
                       mValues =response.body()!!.data
                       requireView().findViewById<Button>(R.id.button_Start)?.isEnabled=true
                       // Marks and minutes are both the question count, so 10 questions show "10
                       // Marks" and "10 Mins".
                       requireView().findViewById<TextView>(R.id.textMark)?.text="${mValues.size.toString()} Marks"
                       requireView().findViewById<TextView>(R.id.textTime)?.text="${mValues.size.toString()} Mins"
                   }else{
                       // On a non-2xx response the no-data text is shown and the start button is
                       // left untouched.
                       requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility=View.VISIBLE
                   }
                }
                override fun onFailure(
                    call: Call<APIInterface.Model.GetQuizQuestionListResult>,
                    t: Throwable

                ){
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility=View.GONE
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }
            })
    }

    fun startQuiz(){
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility=View.VISIBLE
        val apii =
            context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(APIInterface::class.java)
        // Navigation happens only on a successful response; an unsuccessful one just hides the
        // progress bar with no message.
        apii.startQuiz(mQuiz.id,student_id)
            .enqueue(object :
                Callback<APIInterface.Model.StartQuizResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.StartQuizResult>,
                    response: Response<APIInterface.Model.StartQuizResult>
                ) {
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility=View.GONE
                    if (response.isSuccessful){
                      val bundle=Bundle()
                        // mValues is an ArrayList, which lets it go into the bundle as a
                        // Serializable.
                        bundle.putSerializable("questionlist",mValues)
                        bundle.putInt("student_id",student_id)
                        bundle.putSerializable("quiz",mQuiz)
                        findNavController().navigate(R.id.action_quizHomeFragment_to_quizFragment2,bundle)
                    }

                }
                override fun onFailure(
                    call: Call<APIInterface.Model.StartQuizResult>,
                    t: Throwable

                ){
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility=View.GONE
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }
            })
    }

    /**
     * The factory stores only param1 and param2 and does not add the "quiz" or "student_id"
     * arguments that onActivityCreated reads.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment QuizHomeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            QuizHomeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
