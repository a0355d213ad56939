/*
 * Runs a timed quiz over a list of questions passed in as fragment arguments, showing them as a
 * stack of swipeable cards with next and previous buttons. A countdown of one minute per question
 * runs from the start, and the timer and the answer listener share the adapter's static canAnswer
 * flag and the submit button state. On submit, the score is computed locally and posted to the
 * server. Only after a successful response does a confirmation dialog offer to go on to the marks
 * screen with the same answered list.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.littlemango.stacklayoutmanager.StackLayoutManager

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuizFragment : Fragment() {
    /**
     * Index of the card on top of the stack, kept current by the layout manager's item-changed
     * listener and read by the next and previous buttons.
     */
    var selected_pos: Int = 0
    lateinit var mAdapter:QuizQuestionsAdapter
    var mValues:ArrayList<QuizQuestionModel> = ArrayList()
    var cT: CountDownTimer? = null
    lateinit var mQuiz: QuizModel
    /**
     * Stays -1 when the argument is missing, and that value is sent as-is to the server and passed
     * on to the marks screen.
     */
    var selected_student_id: Int = -1
    /**
     * Kept so a dialog from an earlier successful submit is dismissed before a new one is shown.
     */
    var submitDialog:AlertDialog? = null
    var time_inminutes:Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_quiz, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The arguments must hold "questionlist" and "quiz" as serializables; requireArguments
        // throws if the fragment has no arguments bundle.
        mValues = requireArguments().getSerializable("questionlist") as ArrayList<QuizQuestionModel>
        mQuiz = requireArguments().getSerializable("quiz") as QuizModel
        selected_student_id = requireArguments().getInt("student_id", -1)
        // one minute per question
        time_inminutes = mValues.size
        // canAnswer lives on the adapter's companion, so it is shared across instances; it is
        // reset here so a quiz opened after an earlier time-out accepts answers again.
        QuizQuestionsAdapter.canAnswer = true
        activity?.findViewById<Toolbar>(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)?.visibility = View.GONE
        val stackLayoutManager = StackLayoutManager(StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT, 3)
        stackLayoutManager.setItemOffset(20)
        val mRecyclerView: RecyclerView = requireView().findViewById(R.id.rid1)
        mRecyclerView.layoutManager = stackLayoutManager

        stackLayoutManager.setItemChangedListener {
            selected_pos=it
        }

        mAdapter = QuizQuestionsAdapter(mValues,
            object:QuizQuestionsAdapter.OnSelectionChangeListener{
                override fun onSelectionChanged() {
                    // This only ever enables submit, once every question has a selection; nothing
                    // here disables it again.
                    if (checkAllAnswered()) {
                        requireView().findViewById<Button>(R.id.button_submit).isEnabled = true
                        requireView().findViewById<Button>(R.id.button_submit).alpha = 1.0f
                    }
                }

            })
        mRecyclerView.adapter = mAdapter

        requireView().findViewById<ImageView>(R.id.button_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Bounds check on the index: with 5 questions, pressing next on index 4 does
                // nothing.
                if(selected_pos < mValues.size-1)
                    requireView().findViewById<RecyclerView>(R.id.rid1).smoothScrollToPosition(selected_pos+1)
            }
        })
        requireView().findViewById<ImageView>(R.id.button_previous).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if(selected_pos>0)
                    requireView().findViewById<RecyclerView>(R.id.rid1).smoothScrollToPosition(selected_pos-1)
            }
        })

        // The duration is computed in Int and then widened, e.g. 5 questions gives 5*60*1000 =
        // 300000 ms, ticking once a second.
        cT = object: CountDownTimer((time_inminutes*60*1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // For example, 125000 ms left gives 125 s, shown as "02:05".
                val dispMin = String.format("%02d", (millisUntilFinished / 1000 / 60))
                val dispSec = String.format("%02d", (millisUntilFinished / 1000 % 60))
                requireView().findViewById<TextView>(R.id.countTime)?.let{
                    it.text = dispMin+":"+dispSec
                }
            }
            override fun onFinish() {
                requireView().findViewById<TextView>(R.id.countTime)?.let{
                    it.text = "Time Up!"
                }
                // When time runs out, answering is locked and submit is enabled even with
                // unanswered questions, which then score as wrong.
                QuizQuestionsAdapter.canAnswer = false
                requireView().findViewById<Button>(R.id.button_submit).isEnabled = true
                requireView().findViewById<Button>(R.id.button_submit).alpha = 1.0f
            }
        }
        cT?.start()

        requireView().findViewById<Button>(R.id.button_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                    // Submitting posts the mark first; navigation happens only from the dialog
                    // shown after a successful response.
                    UpdateQuizMark()
            }
        })

        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                context?.let { showExitConfirmation(it) }
            }
        })
    }

    /**
     * Returns true for an empty question list, because the loop never runs.
     */
    fun checkAllAnswered(): Boolean {
        var all_answered = true
        for (i in mValues) {
            if(i.selected_option == null)
                all_answered = false
        }
        return all_answered
    }

    fun showSubmitConfirmation(context : Context){
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle("Confirmation")
        dialogBuilder.setMessage("Are you sure to Submit ?")
        dialogBuilder.setPositiveButton("Ok", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                // The marks screen receives the same question objects, still carrying their
                // selections, plus the student id.
                val args = Bundle()
                args.putSerializable("questionlist",mValues)
                args.putInt("student_id", selected_student_id)
                findNavController().navigate(R.id.action_quizFragment2_to_quizmarkstFragment,args)
            }
        })
        submitDialog = dialogBuilder.show()
    }

    fun showExitConfirmation(context : Context){
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle("Confirmation")
        dialogBuilder.setMessage("Are you sure to Exit ?")
        dialogBuilder.setPositiveButton("Ok", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                findNavController().popBackStack()
            }
        })
        dialogBuilder.show()
    }

    /**
     * Counts correct selections against all questions, e.g. 5 questions with 3 correct answers
     * posts total 5 and score 3.
     */
    fun UpdateQuizMark() {
        var score = 0
        val total = mValues.size
        for (i in mValues) {
            // A question with no selection is skipped, so it counts as not correct.
            if(i.selected_option != null){
                if(i.isanswerCorrect())
                    score += 1
            }
        }
        val retrofit = context?.let { APIClient.getInstance()?.getClient(it) }!!
        val apiInterface = retrofit.create(APIInterface::class.java)
        val call = apiInterface.UpdateQuizMark(mQuiz.id,selected_student_id,total,score)
        call.enqueue(object: Callback<APIInterface.Model.UpdateQuizMarkResult> {
            override fun onFailure(call: Call<APIInterface.Model.UpdateQuizMarkResult>, t: Throwable) {
                context?.let {
                    Toasty.error(it,
                        R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            }

            override fun onResponse(
                call: Call<APIInterface.Model.UpdateQuizMarkResult>,
                response: Response<APIInterface.Model.UpdateQuizMarkResult>
            ) {
                // A non-successful HTTP response does nothing visible; only a transport failure
                // shows the network toast.
                if (response.isSuccessful) {
                    context?.let {
                        // Dismissing the previous dialog first keeps repeated submits from
                        // stacking confirmation dialogs.
                        submitDialog?.dismiss()
                        showSubmitConfirmation(it)
                    }
                }
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops onTick and onFinish from calling requireView after the view is gone,
        // where it would throw.
        cT?.cancel()
    }

    companion object {
        /**
         * Returns a fragment with no arguments; the caller must supply the bundle before
         * onActivityCreated reads it.
         */
        @JvmStatic
        fun newInstance() = QuizFragment()
    }
}
