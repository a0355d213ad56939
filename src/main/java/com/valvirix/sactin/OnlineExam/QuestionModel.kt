package com.valvirix.sactin.OnlineExam

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/** A question of an online exam; a student's copy also carries the student's answer, once given. */
data class QuestionModel(
    @SerializedName("id") val id: Int,
    @SerializedName("fk_int_online_exam_id") val online_exam_id: Int,
    @SerializedName("int_question_number") val question_number: Int,
    @SerializedName("vchr_question") val question: String,
    @SerializedName("options") val options: ArrayList<String>?,
    @SerializedName("correct_option") val correct_option: String?,
    @SerializedName("vchr_answer") val answer: String?,
    @SerializedName("attachments") val attachments: ArrayList<String>?
) : Serializable {

    /** The question as a list shows it: its options (the correct one ticked), and the answer given. */
    override fun toString(): String {
        var text = "$question_number. $question"
        options?.forEachIndexed { i, option -> text += "\n    ${i + 1}) $option" + if (option == correct_option) " \u2713" else "" }
        if (answer != null) text += "\nAnswered: $answer" + if (attachments.isNullOrEmpty()) "" else " (${attachments.size} images)"
        return text
    }
}
