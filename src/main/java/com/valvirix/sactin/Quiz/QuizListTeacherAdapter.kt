/*
 * Shows a teacher's quizzes in a list that can end with one loading row. Callers append pages with
 * addData and switch the loading row on or off with setHasLoading. To remove a deleted quiz, they
 * call removeQuiz with the position that onListLongPress handed them.
 */
package com.valvirix.sactin.Quiz

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

/** A teacher's quizzes, page by page (a loading row while more are coming): a tap opens one, a long press offers to delete it. */
class QuizListTeacherAdapter(private val listener: OnListClickListener) :
    RecyclerView.Adapter<QuizListTeacherAdapter.ViewHolder>() {
    private val mValues = ArrayList<QuizModel>()
    /**
     * When true, one extra row after the last quiz shows the loading layout.
     */
    private var hasLoading = false

    interface OnListClickListener {
        fun onListClick(item: QuizModel)
        fun onListLongPress(item: QuizModel, pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context).inflate(if (viewType == 1) R.layout.layout_loading else R.layout.listitem_quiz, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The loading row carries no quiz data, so there is nothing to bind.
        if (holder.itemViewType == 1) return
        val item = mValues[position]
        holder.itemView.findViewById<TextView>(R.id.textTitle).text = item.quiz_name
        holder.itemView.findViewById<TextView>(R.id.textsubject).text =
            SMSUtils.CapitaliseFirst(item.quiz_subject) + " | " + item.class_name + " " + item.division_name
        // Teachers' rows never show a score.
        holder.itemView.findViewById<View>(R.id.layoutScore).visibility = View.GONE
        holder.itemView.setOnClickListener { listener.onListClick(item) }
        holder.itemView.setOnLongClickListener {
            // Passes the position at the moment of the press, which is the value removeQuiz
            // expects.
            listener.onListLongPress(item, holder.adapterPosition)
            true
        }
    }

    /**
     * For example, 10 quizzes with hasLoading set give 11 rows, the last being the loading row.
     */
    override fun getItemCount(): Int = if (hasLoading) mValues.size + 1 else mValues.size

    // 1 = loading row after the last quiz, 2 = quiz row
    override fun getItemViewType(position: Int): Int = if (position == mValues.size) 1 else 2

    /**
     * Counts quizzes only, without the loading row.
     */
    fun getCount(): Int = mValues.size

    fun setHasLoading(hasLoading: Boolean) {
        // Sends no notification itself; the row count changes at the next notify, such as the one
        // in addData.
        this.hasLoading = hasLoading
    }

    fun addData(listItems: ArrayList<QuizModel>) {
        mValues.addAll(listItems)
        notifyDataSetChanged()
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    fun removeQuiz(pos: Int) {
        // pos must be the index of a quiz row; notifyItemRemoved lets the list animate just that
        // row.
        mValues.removeAt(pos)
        notifyItemRemoved(pos)
    }

    class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView)
}
