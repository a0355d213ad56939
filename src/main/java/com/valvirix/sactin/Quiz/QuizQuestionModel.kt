/*
 * Holds one quiz question read from JSON by Gson, using the keys in the annotations, plus the
 * option the user has picked. It checks whether that pick matches the correct answer text, and it
 * implements Serializable.
 */
package com.valvirix.sactin.Quiz

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QuizQuestionModel(

    @SerializedName("id")
    val id: Int,

    @SerializedName("int_online_quiz_question_number")
    val question_number: String,

    @SerializedName("text_online_quiz_question")
    val question: String,

    @SerializedName("text_correct_answer_option")
    val correct_option: String,

    @SerializedName("text_answer_options")
    val text_answer_options: String,

    @SerializedName("fk_int_online_quiz_question_paper_id")
    val online_quiz_question_paper_id: String,

    @SerializedName("int_online_quiz_question_status")
    val online_quiz_question_status: Int,

    var selected_option: QuizOptionModel? = null

    ) : Serializable {

    /**
     * Compares the selected option's text with correct_option using exact, case-sensitive string
     * equality. It throws a NullPointerException if no option has been selected yet.
     */
    fun isanswerCorrect(): Boolean = selected_option!!.option.equals(correct_option)
    /**
     * Property form of the check above, so it has the same null precondition.
     */
    val isanswerCorrect: Boolean get() = isanswerCorrect()


}
