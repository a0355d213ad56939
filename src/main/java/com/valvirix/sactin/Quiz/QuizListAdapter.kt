/*
 * Shows quizzes in a RecyclerView, one inflated row per QuizModel, and passes a tapped row's model
 * to the listener. Each row shows either a score panel or an image, depending on whether the quiz
 * has a scored mark.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R

class QuizListAdapter(
    private val list: ArrayList<QuizModel>,
    var listener: OnListClickListener
) : RecyclerView.Adapter<QuizListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizListAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.listitem_quiz, parent, false)
        )
    }

    override fun onBindViewHolder(holder: QuizListAdapter.ViewHolder, position: Int) {
        val item = list[position]
        holder.textTitle.text = item.quiz_name
        holder.textsubject.text = item.quiz_subject


        // Both branches set both views because holders are reused: after a row with mark "7" hides
        // the image, a later row with a null or empty mark must show it again.
        if (!item.quiz_scored_mark.isNullOrEmpty()){
            holder.textviewlist.text=item.quiz_scored_mark
            holder. imageViewlist.visibility=View.GONE
            holder.layoutScore.visibility=View.VISIBLE
        }else{
            holder. imageViewlist.visibility=View.VISIBLE
            holder.layoutScore.visibility=View.GONE
        }

        // The lambda reads listener at tap time, so replacing it later also changes rows already
        // bound.
        holder.itemView.setOnClickListener(View.OnClickListener {
            listener.onListClick(item)
        })
    }

    override fun getItemCount(): Int {
        return list.size
    }

    interface OnListClickListener {
        fun onListClick(item: QuizModel)
    }

    /**
     * Child views are found once per holder, so each bind only sets text and visibility.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var textTitle: TextView = itemView.findViewById<TextView>(R.id.textTitle)
        var textsubject: TextView = itemView.findViewById<TextView>(R.id.textsubject)
        var imageViewlist: ImageView = itemView.findViewById<ImageView>(R.id.imageViewlist)
        var textviewlist: TextView = itemView.findViewById<TextView>(R.id.textviewlist)
        var layoutScore: LinearLayout = itemView.findViewById<LinearLayout>(R.id.layoutScore)
        var context: Context = itemView.context

    }
}
