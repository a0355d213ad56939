/*
 * Binds one question's options into rows and allows a single answer. A tap stores the option as
 * the question's selected_option, calls the listener, shows a toast and redraws every row. After
 * that, binding paints the correct option green, the others dark, and a wrong chosen option red.
 * Taps are refused while QuizQuestionsAdapter.canAnswer is false or once an option is chosen.
 * Apart from that flow, setSelectedOption and getSelectedOption track a single isChecked flag, and
 * addOption and getOptions append options and read back their texts.
 */
package com.valvirix.sactin.Quiz

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty

/**
 * [RecyclerView.Adapter] that lists the options of a quiz question and,
 * once an option is chosen, marks the correct and the wrong answer.
 */
class QuizOptionsAdapter(
    private var mValues: ArrayList<QuizOptionModel>,
    private var question: QuizQuestionModel,
    private var isCheckable: Boolean=false,
    private var listener: OnSelectionChangeListener? =null
) :RecyclerView.Adapter<QuizOptionsAdapter.ViewHolder>(){


    /**
     * Called only on the first choice for the question, since later taps are refused before
     * reaching it.
     */
    interface OnSelectionChangeListener{
        fun onSelectionChanged(item:QuizOptionModel)
    }

    /**
     * Looks up the text view and context once per holder, not on every bind.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewOption: TextView
        val context:Context
        init {
            textViewOption=mView.findViewById(R.id.textViewOption)
            context=mView.context
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_quiz_option, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]


        holder.textViewOption.text =  item.option

        //set Question Result
        if(question.selected_option!=null) {
            //display correct option
            if (question.correct_option == item.option) {
                holder.textViewOption.setBackgroundColor(holder.context.resources.getColor(R.color.trans_green1))
                holder.textViewOption.setTextColor(Color.WHITE)
            } else {
                holder.textViewOption.setBackgroundColor(holder.context.resources.getColor(R.color.trans_black))
                holder.textViewOption.setTextColor(holder.context.resources.getColor(R.color.textDark))
            }
            //mark wrong option
            if (question.selected_option!!.option == item.option  &&  !question.isanswerCorrect) {
                holder.textViewOption.setBackgroundColor(holder.context.resources.getColor(R.color.trans_red))
                holder.textViewOption.setTextColor(Color.WHITE)
            }
        }

        holder.itemView.setOnClickListener {
            // canAnswer is read from QuizQuestionsAdapter rather than this adapter, so one flag
            // gates every question's options.
            if (QuizQuestionsAdapter.canAnswer) {
                if (question.selected_option==null) {
                    question.selected_option = item
                    listener?.onSelectionChanged(item)
                    if (question.isanswerCorrect) {
                        Toasty.success(holder.context, "Correct Answer").show()
                    } else {
                        Toasty.error(holder.context, "Wrong Answer").show()
                    }
                    // Redraws all rows, not just the tapped one, because the correct option in
                    // another row must turn green too.
                    notifyDataSetChanged()
                }else{
                    Toasty.normal(holder.context, "Oops !! Already Attempted").show()
                }
            }else{
                Toasty.warning(holder.context, " Time Up! Submit Your Quiz ", Toast.LENGTH_SHORT).show()
            }
        }
    }


    override fun getItemCount(): Int {
        return mValues.size;
    }

    /**
     * Unchecks every option and refreshes each row, then checks only the given position, so at
     * most one option stays checked. An exception in the loop is swallowed, but an out-of-range
     * position still throws at the final assignment.
     */
    fun setSelectedOption(position:Int,ischecked:Boolean){
        try {
            for (i in 0 until mValues.size) {
                if (mValues[i].isChecked) {
                    mValues[i].isChecked = false;
                }
                notifyItemChanged(i)
            }
        }catch (e:Exception){

        }
        mValues[position].isChecked=ischecked
    }

    /**
     * Returns the first checked option, or null when none is checked.
     */
    fun getSelectedOption(): QuizOptionModel?{
        for(item:QuizOptionModel in mValues){
            if(item.isChecked){
                return item
            }
        }
        return null
    }

    fun addOption(option:QuizOptionModel){
        mValues.add(option)
        // Reports only the new last index; adding to a list of 3 options notifies position 3.
        notifyItemInserted(mValues.size-1)
    }

    /**
     * Builds a new list of option texts in adapter order on each call.
     */
    fun getOptions():ArrayList<String>{
        val optlist=ArrayList<String>()
        mValues.forEach{
            optlist.add(it.option)
        }
        return optlist;
    }

}
