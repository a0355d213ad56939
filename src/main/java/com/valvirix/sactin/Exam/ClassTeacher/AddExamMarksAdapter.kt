/*
 * Shows one editable row per MarksModel and keeps typed marks in the same list the adapter was
 * given, so getStudentMarkList returns the edited values. onBindViewHolder fills each row and
 * passes row and menu clicks to the listener. A TextWatcher created once per ViewHolder checks
 * each entry against total_mark and writes it back into mValues. checkValidationsErrors rescans
 * that list before saving. total_mark is set from outside and must parse as a number for
 * validation to run.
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

/**
 * [RecyclerView.Adapter] that lists the students of an exam and lets the teacher
 * edit their marks, reporting clicks to the given [AddMarkFragment.OnListClickListener].
 */
class AddExamMarksAdapter(

    private var mValues: List<MarksModel>,
    private val mListener: AddMarkFragment.OnListClickListener?

) : RecyclerView.Adapter<AddExamMarksAdapter.ViewHolder>() {
    var total_mark : String = "0"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_student_marks_edit, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewRollNumber.text = item.student_rollnumber
        holder.textViewStudentName.text = item.studentname
        val mark = item.mark
        // Row views are recycled, so every branch sets both visibilities; a null or empty mark
        // gives a blank editable field.
        if(mark.isNullOrEmpty()) {
            holder.editTextMark.setText("")
            holder.textViewAbsent.visibility = View.GONE
            holder.editTextMark.visibility= View.VISIBLE
        }else{
            holder.editTextMark.setText(item.mark)

            // a mark of "-1" means the student was absent
            if (item.mark.equals("-1")){
                holder.textViewAbsent.visibility = View.VISIBLE
                holder.editTextMark.visibility= View.GONE
            }else{
                holder.textViewAbsent.visibility = View.GONE
                holder.editTextMark.visibility= View.VISIBLE
            }


        }



        with(holder.itemView) {
            tag = item
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    mListener?.onListClick(
                        item
                    )
                }

            })

        }

        holder.textViewRemark.text = item.text_remarks
        if(item.text_remarks.isNullOrEmpty()){
            holder.textViewRemark.visibility = View.GONE
        }else{
            holder.textViewRemark.visibility = View.VISIBLE
        }

        // Reads the item by adapterPosition at click time rather than capturing it, so the
        // position reflects later moves.
        holder.imageViewMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                mListener?.onMoreClick(
                    mValues[holder.adapterPosition],
                    holder.adapterPosition,
                    holder.imageViewMore
                )
            }
        })

    }

    fun getStudentMarkList() : List<MarksModel> {
        return mValues
    }

    /**
     * Returns true when any non-empty mark is not a number or exceeds total_mark. For example,
     * with total_mark "50", marks "55" or "abc" give true, while "" and "-1" pass.
     */
    fun checkValidationsErrors(): Boolean {
        for (item in this.mValues) {

            if( item.mark.length >0) {
                if((item.mark.toDoubleOrNull() ?: return true) > total_mark.toDouble()){
                    return true
                }
            }

        }


        return false
    }


    override fun getItemCount(): Int = mValues.size

    /**
     * Registers its TextWatcher once per holder, so rebinding does not stack listeners.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewRollNumber: TextView
        val textViewStudentName: TextView
        val editTextMark: EditText
        val imageViewMore: ImageView
        val textViewRemark: TextView
        val textViewAbsent: TextView
        val context: Context


        init {
            textViewRollNumber = mView.findViewById(R.id.textViewRollNumber)
            textViewStudentName = mView.findViewById(R.id.textViewStudentName)
            editTextMark = mView.findViewById(R.id.editTextMark)
            imageViewMore = mView.findViewById(R.id.imageViewMore)
            textViewRemark = mView.findViewById(R.id.textViewRemark)
            textViewAbsent = mView.findViewById(R.id.textViewAbsent)
            context = mView.context

        }


        /**
         * Must stay below init, because Kotlin runs property initializers and init blocks in order
         * and editTextMark is only assigned there. setText in onBindViewHolder also fires this
         * watcher.
         */
        val textchangelistner = editTextMark.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


                val currentMark = s.toString()
                if (currentMark.length > 0) {
                    try {
                        // Shows an inline error without rejecting the text; the value is still
                        // stored below.
                        if (currentMark.toDouble() > total_mark.toDouble()) {
                            editTextMark.error = "Enter a mark less than total mark"
                        } else {
                            editTextMark.error = null
                        }
                    } catch (e : Exception) {
                        Log.d("sactin", "somethin went wrong")
                    }
                }

                // Writes every change, including an emptied field, into the backing list, but only
                // while the holder has a valid position.
                if (adapterPosition != RecyclerView.NO_POSITION) mValues[adapterPosition].mark = currentMark

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


            }

            override fun afterTextChanged(s: Editable?) {}

        })


    }






}
