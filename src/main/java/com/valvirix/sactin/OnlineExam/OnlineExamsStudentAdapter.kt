/*
 * Shows a student's online exams in a RecyclerView, with an optional loading row after the last
 * exam while more pages may follow. Exams are kept in mValues, which grows through addData and is
 * emptied by clearData. hasLoading adds or drops the extra row and drives getItemCount and
 * getItemViewType, which return type 1 for that row and type 2 for exams. Only type-2 rows are
 * bound, and a tap on one hands its OnlineExamModel to the listener passed in.
 */
package com.valvirix.sactin.OnlineExam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

class OnlineExamsStudentAdapter(private val mListener: OnlineExamsStudentFragment.OnListClickListener?) : RecyclerView.Adapter<OnlineExamsStudentAdapter.ViewHolder>() {

    var hasLoading: Boolean = false
        set(value) { // the loading row comes or goes after the last exam
            if (field == value) return
            field = value
            // The loading row always sits at index mValues.size, so with 5 exams it is inserted or
            // removed at position 5.
            if (value) notifyItemInserted(mValues.size) else notifyItemRemoved(mValues.size)
        }
    private val mValues =  ArrayList<OnlineExamModel>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view :View
        // Type 1 is the loading row; every other type uses the exam row layout.
        if(viewType==1)
        {
            view = LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)

        }
        else
        {

            view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_online_exam_student, parent, false)

        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Loading rows are left as inflated; only exam rows get data.
        if(holder.getItemViewType() == 2)
        {
            val item = mValues[position]
            holder.textViewTitle!!.text = item.online_exam_title
            // The subject line joins the subject, the class and, only when division_id is set, the
            // division name.
            if (item.division_id != null) {

                holder.textViewSubject!!.text = SMSUtils.CapitaliseFirst(item.subject_name) + " | " + item.class_name + " " + item.division_name
            } else {

                holder.textViewSubject!!.text = SMSUtils.CapitaliseFirst(item.subject_name) + " | " + item.class_name
            }

            holder.textViewStatus!!.text =
                SMSUtils.changeDateFormat("yyyy-MM-dd HH:ss:mm" , "dd MMM, hh:ss a" , item.online_exam_date)+
                " - " + SMSUtils.changeDateFormat("yyyy-MM-dd HH:ss:mm" , "hh:ss a" , item.online_exam_submit_date)

            holder.layoutBorder!!.setBackgroundResource(SMSUtils.getRandomColor())



            // Status codes 0 to 3 get their own labels; any other value, including null, falls to
            // "Exam Ongoing".
            when(item.exam_status){
                0 -> holder.textViewExamStatus?.text="Exam Ongoing"
                1 -> holder.textViewExamStatus?.text="Exam Over"
                2 -> holder.textViewExamStatus?.text="Evaluating"
                3 -> holder.textViewExamStatus?.text="Results Published"
                else ->  holder.textViewExamStatus?.text="Exam Ongoing"
            }

            // The item is stored as the row's tag, and each bind replaces the click handler so
            // that it reports the item now shown.
            with(holder.itemView) {
                tag = item
                setOnClickListener {
                    mListener?.onListClick(item)
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return if (hasLoading) {
            mValues.size + 1 // Add 1 for the loading row at the end
        } else {
            mValues.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position just past the last exam is the loading row, and only while hasLoading
        // is true; with 3 exams, position 3 is type 1.
        if (mValues.size == position && hasLoading) {
            return 1
        } else {
            return 2
        }
    }

    /**
     * Counts exams only, without the loading row, so the fragment can test for an empty list.
     */
    fun getCount(): Int {
        return mValues.size
    }

    fun addData(listItems: ArrayList<OnlineExamModel>) {
        // The old size is read before adding so the new rows are announced at the right positions;
        // with 10 exams and 5 new ones, positions 10 to 14 are inserted and a loading row at 10
        // moves to 15.
        val size = mValues.size
        mValues.addAll(listItems)
        notifyItemRangeInserted(size, listItems.size)
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }



    /**
     * Views are looked up as nullable because the same holder also wraps the loading layout.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewTitle: TextView? = mView.findViewById(R.id.textViewTitle)
        val textViewSubject: TextView? = mView.findViewById(R.id.textViewSubject)
        val textViewStatus: TextView? = mView.findViewById(R.id.textViewStatus)
        val textViewExamStatus: TextView? = mView.findViewById(R.id.textViewExamStatus)
        val layoutBorder: LinearLayout? = mView.findViewById(R.id.layoutBorder)
        val context : Context = itemView.getContext()

    }

}
