/*
 * Shows a teacher's list of quiz questions in a RecyclerView, with each row giving the question
 * number, the question text and its answer options. The options arrive as a JSON array string and
 * are turned into one styled block: the option equal to the correct answer is bold dark green, and
 * the others use a medium text colour. Tapping a row's delete icon only reports the question and
 * its current position to the listener. The row is removed only when removeQuiz is called, which
 * updates the backing list and then notifies the adapter.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R
import org.json.JSONArray

/**
 * The adapter keeps the given ArrayList by reference, so removeQuiz and clearData also change the
 * caller's list.
 */
class QuizQuestionsTeacherAdapter(
    private val list: ArrayList<QuizQuestionModel>,
    private var listener: OnClickListener? = null
) :
    RecyclerView.Adapter<QuizQuestionsTeacherAdapter.ViewHolder>() {

    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.list_item_ediary_question, parent, false)) {

        var textViewQuestionNumber: TextView =
            itemView.findViewById(R.id.textViewQuestionNumber)
        var textViewQuestion: TextView = itemView.findViewById(R.id.textViewQuestion)
        var textViewOptions: TextView = itemView.findViewById(R.id.textViewOptions)
        var imageViewDelete: ImageView = itemView.findViewById(R.id.imageViewDelete)
        /**
         * Cached so getStringJSONString can look up colour resources for this row.
         */
        var context: Context

        init {
            context = itemView.context

        }


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val questionModel = list[position]
        holder.textViewQuestionNumber.text = "${questionModel.question_number}."
        holder.textViewQuestion.text = questionModel.question
        holder.textViewOptions.text =
            getStringJSONString(holder.context, questionModel.text_answer_options, questionModel)
        holder.imageViewDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The position is read at click time, not bind time, because earlier removals
                // shift rows. It can be NO_POSITION (-1) while the row is being removed.
                listener?.onClicked(questionModel, holder.adapterPosition)
            }
        })

    }

    /**
     * For options ["3","4","5"] with correct_option "4", the result is "1. 3\n\n2. 4\n\n3. 5\n\n",
     * and only "2. 4\n\n" is bold green. Null options give empty text, and malformed JSON throws
     * JSONException. Matching is exact string equality, so every option equal to the correct
     * answer is highlighted.
     */
    fun getStringJSONString(context: Context, options: String?, model: QuizQuestionModel): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        if (options != null) {
            val jsonarray = JSONArray(options)
            for (x in 0 until jsonarray.length()) {
                if (jsonarray.getString(x) == model.correct_option) {

                    val optionText = "${x + 1}. ${jsonarray.getString(x)}" + "\n\n"
                    val string = SpannableString(optionText)
                    string.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.dark_green)),
                        0,
                        optionText.length,
                        0
                    )
                    string.setSpan(StyleSpan(Typeface.BOLD), 0, optionText.length, 0)
                    builder.append(string)
                } else {
                    val optionText = "${x + 1}. ${jsonarray.getString(x)}" + "\n\n"
                    val string = SpannableString(optionText)
                    string.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.textMedium)),
                        0,
                        optionText.length,
                        0
                    )
                    builder.append(string)
                }
            }
        }
        return builder
    }

    override fun getItemCount(): Int = list.size

    /**
     * pos must be a valid index. The list is shrunk before the notification so the item count
     * already matches when RecyclerView re-queries it.
     */
    fun removeQuiz(pos: Int) {
        list.removeAt(pos)
        notifyItemRemoved(pos)
    }

    /**
     * Redraws every row without item animations.
     */
    fun clearData() {
        list.clear()
        notifyDataSetChanged()
    }

    interface OnClickListener {
        fun onClicked(item: QuizQuestionModel, position: Int)
    }

}
