/*
 * A RecyclerView adapter that shows each quiz question with its answer options as a nested
 * vertical list. On each bind it parses the question's options from a JSON array string and builds
 * a new QuizOptionsAdapter, passing in the question model. A choice made in any option list goes
 * through the holder's listener to the single adapter-level OnSelectionChangeListener, which is
 * told only that something changed, not which question or option.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R
import java.util.ArrayList
import org.json.JSONArray

class QuizQuestionsAdapter(private val list: ArrayList<QuizQuestionModel>, private var listener: OnSelectionChangeListener?) :
    RecyclerView.Adapter<QuizQuestionsAdapter.ViewHolder>() {

    companion object {
        /**
         * This is kept in the companion object, so it is one value shared by every adapter
         * instance, not one per question.
         */
        var canAnswer = true
    }

    interface OnSelectionChangeListener {
        fun onSelectionChanged()
    }

    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.list_item_quiz_question, parent, false)) {

        var txt_question_no: TextView
        var txt_question: TextView
        var recylerViewOptions: RecyclerView
        val layoutmanager: LinearLayoutManager
        var context: Context
        /**
         * Drops the chosen option and only notifies the outer listener. If that listener is null,
         * nothing happens.
         */
        val onselectionchangelistener = object : QuizOptionsAdapter.OnSelectionChangeListener {
            override fun onSelectionChanged(item: QuizOptionModel) {
                listener?.onSelectionChanged()
            }
        }

        init {
            txt_question_no = itemView.findViewById(R.id.txt_question_no)
            txt_question = itemView.findViewById(R.id.txt_question)
            recylerViewOptions = itemView.findViewById(R.id.recylerViewOptions)
            // Created once per holder and reused on each rebind of the same view, since a layout
            // manager can belong to only one RecyclerView.
            layoutmanager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
            context = itemView.context
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = list[position]
        holder.txt_question.text = model.question
        // A question_number of "3" is shown as "3. ".
        holder.txt_question_no.text = model.question_number + ". "
        // Stops the inner options list from scrolling on its own, so scrolling is left to the
        // outer question list.
        ViewCompat.setNestedScrollingEnabled(holder.recylerViewOptions, false)
        holder.recylerViewOptions.visibility = View.VISIBLE

        // A new options adapter is built on every bind. Anything the option list must keep when
        // views are recycled therefore has to come from the model passed in here.
        val adapter =
            QuizOptionsAdapter(
                getListFromJSONString(model.text_answer_options),
                model,
                false,
                holder.onselectionchangelistener
            )
        holder.recylerViewOptions.layoutManager = holder.layoutmanager
        holder.recylerViewOptions.adapter = adapter
    }

    /**
     * Turns a string such as ["A","B"] into two QuizOptionModel entries, in array order. An empty
     * array gives an empty list, and a string that is not a JSON array makes JSONArray throw.
     */
    fun getListFromJSONString(options: String): ArrayList<QuizOptionModel> {
        val arraylist = ArrayList<QuizOptionModel>()
        val jsonarray = JSONArray(options)
        for (x in 0 until jsonarray.length()) {
            arraylist.add(QuizOptionModel(jsonarray.getString(x)))
        }
        return arraylist
    }

    override fun getItemCount(): Int = list.size

}
