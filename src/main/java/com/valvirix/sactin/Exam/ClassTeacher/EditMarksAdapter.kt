/*
 * Lists students' marks sorted by roll number, with an editable mark field per row, and writes
 * each edit straight back into the matching MarksModel. total_mark is set from outside and shared
 * by two checks: the row text watcher, which flags a mark above it on the field, and
 * checkValidationsErrors, which reports such marks for the whole list. A mark of "-1" shows the
 * absent label instead of the input. Row clicks and the more icon are passed to the listener.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R

class EditMarksAdapter(mValues: List<MarksModel>, private val mListener: AddMarkFragment.OnListClickListener?) : RecyclerView.Adapter<EditMarksAdapter.ViewHolder>() {
    /**
     * sortedBy builds a new list but keeps the same MarksModel objects, so edits are visible
     * through the caller's objects too.
     */
    internal var mValues: List<MarksModel> = mValues.sortedBy { it.roll_number }
    /**
     * Stays "0" until the caller sets it, so any positive mark counts as too high until then.
     */
    var total_mark: String = "0"

    //a missing mark becomes an empty string
    init {
        for (markModel in mValues) {
            // A null mark becomes "" so later code sees an empty string rather than null.
            if (markModel.mark.isNullOrEmpty()) {
                markModel.mark = ""
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_student_marks_edit, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewRollNumber.text = item.roll_number.toString()
        holder.textViewStudentName.text = item.student_name

        if (item.mark.isNullOrEmpty()) {
            // setText fires this holder's TextWatcher, which writes the same text back into the
            // item at adapterPosition.
            holder.editTextMark.setText("")
            holder.textViewAbsent.visibility= View.GONE
            holder.editTextMark.visibility= View.VISIBLE
        } else {
            holder.editTextMark.setText(item.mark)
            // "-1" marks the student absent. The label shows and the input is hidden, though it
            // still holds "-1".
            if(item.mark=="-1"){
                holder.textViewAbsent.visibility= View.VISIBLE
                holder.editTextMark.visibility= View.GONE
            }else{
                holder.textViewAbsent.visibility= View.GONE
                holder.editTextMark.visibility= View.VISIBLE
            }
        }

        holder.itemView.tag = item
        holder.itemView.setOnClickListener { v: View? ->
            mListener?.onListClick(item)
        }

        holder.textViewRemark.text = item.text_remarks
        if (item.text_remarks.isNullOrEmpty()) {
            holder.textViewRemark.visibility = View.GONE
        } else {
            holder.textViewRemark.visibility = View.VISIBLE
        }
        holder.imageViewMore.setOnClickListener {
            // Reads adapterPosition at click time rather than the position captured at bind.
            mListener?.onMoreClick(mValues[holder.adapterPosition], holder.adapterPosition, holder.imageViewMore)
        }

    }

    fun getStudentMarkList(): List<MarksModel> {
        return mValues
    }

    /**
     * Returns true at the first non-empty mark that is not a number or is above total_mark. For
     * example, with total "50" and marks "45", "", "51", it returns true at "51". An absent "-1"
     * passes.
     */
    fun checkValidationsErrors():Boolean{
        for (student in mValues) {
            if(student.mark.length>0){
                // The elvis operator returns true for non-numeric text such as "abc".
                if((student.mark.toDoubleOrNull() ?: return true)>total_mark.toDouble()){
                    return true
                }
            }
        }
        return false
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewRollNumber: TextView = mView.findViewById(R.id.textViewRollNumber)
        val textViewStudentName: TextView = mView.findViewById(R.id.textViewStudentName)
        val editTextMark: EditText = mView.findViewById(R.id.editTextMark)
        val imageViewMore: ImageView = mView.findViewById(R.id.imageViewMore)
        val textViewRemark: TextView = mView.findViewById(R.id.textViewRemark)
        val textViewAbsent: TextView = mView.findViewById(R.id.textViewAbsent)
        val context: Context = mView.context

        /**
         * Attached once when the holder is created, so the same watcher serves whichever item is
         * later bound.
         */
        val textchangelistner=editTextMark.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val m=s.toString()
                if(m.length>0){
                    try {
                        // With total "50", typing "55" sets the error and "50" clears it. Text
                        // that will not parse, such as ".", is caught and logged, and the previous
                        // error stays.
                        if (m.toDouble() > total_mark.toDouble()) {
                            editTextMark.error = "Enter a mark less than total mark"
                        }else{
                            editTextMark.error = null
                        }
                    }catch (e:Exception){
                        Log.d("sactin","somethin went wrong")
                    }
                }
                // The text is stored even when it is over the total or not a number. Writes are
                // skipped while the holder has no position.
                if (adapterPosition != RecyclerView.NO_POSITION) mValues[adapterPosition].mark = m
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }
}
