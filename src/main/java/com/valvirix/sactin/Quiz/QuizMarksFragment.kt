/*
 * Shows the quiz result screen. Once the activity exists, it fires a confetti burst, hides the
 * host activity's toolbar and reads the answered questions and a student id from the arguments. It
 * then counts correct and incorrect answers into three text views, and the result button pops the
 * navigation back stack. The arguments must hold "questionlist" as a serializable list of
 * QuizQuestionModel, or the !! or the cast throws.
 */
package com.valvirix.sactin.Quiz

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.valvirix.sactin.R
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

class QuizMarksFragment : Fragment() {
    /**
     * -1 is the default and also the fallback when the arguments carry no "student_id".
     */
    var selected_student_id:Int = -1;
    var mValues = ArrayList<QuizQuestionModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_quiz_marks, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // post defers the burst until layout has run, so the view's width is known. Particles
        // start along a line at y -50, from 50 px left of the view to 50 px past its right edge,
        // so they fall in from just above the top.
        this.requireView().findViewById<KonfettiView>(R.id.konfettiView).post {
            this.requireView().findViewById<KonfettiView>(R.id.konfettiView).build()
                .addColors(Color.YELLOW, Color.MAGENTA, Color.GREEN).setDirection(0.0, 400.0)
                .setSpeed(1F, 6F).setFadeOutEnabled(true).setTimeToLive(6000L)
                .addShapes(Shape.RECT, Shape.CIRCLE).addSizes(Size(12)).setPosition(
                    -50F,
                    this.requireView().findViewById<KonfettiView>(R.id.konfettiView).width + 50F, -50F, -50F
                ).burst(400)
        }

        // Hide Toolbar
        activity?.findViewById<Toolbar>(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)?.visibility = View.GONE

        mValues= arguments!!.getSerializable("questionlist") as ArrayList<QuizQuestionModel>
        selected_student_id= arguments!!.getInt("student_id",-1)

        var correctCount = 0;
        var incorrectCount = 0
        mValues.forEach{
            // An unanswered question counts as incorrect without checking isanswerCorrect. For
            // example, 10 questions with 7 right, 2 wrong and 1 skipped give 7 correct and 3
            // incorrect.
            if(it.selected_option==null || !it.isanswerCorrect){
                incorrectCount++
            }else{
                correctCount++
            }
        }
        // Marks equal the correct count, one mark per question.
        this.requireView().findViewById<TextView>(R.id.textViewMarksObtained).text="Marks Obtained: "+correctCount
        this.requireView().findViewById<TextView>(R.id.textViewCorrectAnswer).text="Correct Answer: "+correctCount
        this.requireView().findViewById<TextView>(R.id.textViewIncorrectAnswers).text="Incorrect Answer: "+incorrectCount

        this.requireView().findViewById<Button>(R.id.buttonresult).setOnClickListener{
            findNavController().popBackStack()
        }

    }

}
