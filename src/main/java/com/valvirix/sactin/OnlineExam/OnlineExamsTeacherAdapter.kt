/*
 * Shows a teacher's list of online exams in a RecyclerView, with an optional loading row placed
 * after the last exam. Callers add pages with addData, empty the list with clearData and switch
 * the loading row with hasLoading. getItemCount and getItemViewType both read hasLoading, so the
 * extra row always sits at index mValues.size. Exam rows show the title, a subject and class line,
 * publish and exam status, and the creation time, and they pass taps to mListener.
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

class OnlineExamsTeacherAdapter(private val mListener: ExamListTeacherFragment.OnListClickListener?) :
    RecyclerView.Adapter<OnlineExamsTeacherAdapter.ViewHolder>() {
    private val mValues: ArrayList<OnlineExamModel> = ArrayList()
    var hasLoading = false
        set(value) { // the loading row comes or goes after the last exam
            // Returning on an unchanged value keeps notifications in step with getItemCount;
            // setting true twice would otherwise report a second insert while the count grows by
            // only one.
            if (field == value) return
            field = value
            if (value) notifyItemInserted(mValues.size) else notifyItemRemoved(mValues.size)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        // View type 1 inflates the loading layout and any other type inflates an exam row.
        if (viewType == 1)
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.layout_loading,
                parent, false
            )
        else
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_online_exam_teacher,
                parent, false
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only exam rows are bound, because the loading row carries no data.
        if (holder.itemViewType == 2) {
            val item = mValues[position]
            holder.textViewTitle!!.text = item.online_exam_title
            // The division is added only when division_id is non-null; for example, class "8" with
            // division "A" gives "<subject> | 8 A", and without a division it gives "<subject> |
            // 8".
            if(item.division_id!=null)
                holder.textViewSubject!!.text = SMSUtils.CapitaliseFirst(item.subject_name)+" | "+item.class_name+" "+item.division_name
            else
                holder.textViewSubject!!.text = SMSUtils.CapitaliseFirst(item.subject_name)+" | "+item.class_name
            // Both branches set the badge and the exam-status visibility, because recycled holders
            // keep the previous row's state; a publish_status of 0 hides the exam status and any
            // other value shows it.
            if (item.publish_status == 0) {
                holder.textViewPublishStatus!!.setBackgroundResource(R.drawable.blue_rounded_rect_4dp)
                holder.textViewPublishStatus.text = "Not Published"
                holder.textViewExamStatus?.visibility = View.GONE
            } else {
                holder.textViewPublishStatus!!.setBackgroundResource(R.drawable.green_rounded_rect_4dp)
                holder.textViewPublishStatus.text = "Published"
                holder.textViewExamStatus?.visibility = View.VISIBLE
                // exam_status values 0 to 3 map to their own labels, and any other value falls
                // back to "Exam Ongoing".
                when (item.exam_status) {
                    0 -> holder.textViewExamStatus?.text="Exam Ongoing"
                    1 -> holder.textViewExamStatus?.text="Exam Over"
                    2 -> holder.textViewExamStatus?.text="Evaluating"
                    3 -> holder.textViewExamStatus?.text="Results Published"
                    else -> holder.textViewExamStatus?.text="Exam Ongoing"
                }
            }
            holder.layoutBorder!!.setBackgroundResource(SMSUtils.getRandomColor())
            // created_at is read with the pattern "yyyy-MM-dd HH:mm:ss" before it is formatted for
            // display.
            holder.textViewCreatedAt!!.text =
                SMSUtils.getFormatedTime(
                    holder.context,
                    "yyyy-MM-dd HH:mm:ss",
                    item.created_at
                )
            // The model is stored as the view's tag, and a tap passes it to mListener; when the
            // listener is null, the tap does nothing.
            holder.itemView.run {
                tag = item
                setOnClickListener {
                    mListener?.onListClick(item)
                }
            }
        }
    }


    override fun getItemCount(): Int {
        // With 5 exams and hasLoading true, this returns 6, and position 5 becomes the loading
        // row.
        return if (hasLoading) mValues.size + 1 else mValues.size
    }

    // 1 = loading row after the last item, 2 = exam row
    override fun getItemViewType(position: Int): Int {
        return if (mValues.size == position && hasLoading) 1 else 2
    }

    /**
     * Counts exams only, without the loading row.
     */
    fun getCount(): Int {
        return mValues.size
    }

    fun addData(listItems: ArrayList<OnlineExamModel>) {
        val curSize = mValues.size
        mValues.addAll(listItems)
        // New rows are reported from the old size onward; for example, 10 existing exams plus 5
        // new ones notify positions 10 to 14.
        notifyItemRangeInserted(curSize, listItems.size)
    }

    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    /**
     * The same holder also wraps the loading layout, where these lookups may find nothing, so the
     * fields are nullable.
     */
    inner class ViewHolder(mView: View) :
        RecyclerView.ViewHolder(mView) {
        val textViewTitle: TextView? = mView.findViewById(R.id.textViewTitle)
        val textViewSubject: TextView? = mView.findViewById(R.id.textViewSubject)
        val textViewPublishStatus: TextView? = mView.findViewById(R.id.textViewPublishStatus)
        val textViewCreatedAt: TextView? = mView.findViewById(R.id.textViewCreatedAt)
        val textViewExamStatus: TextView? = mView.findViewById(R.id.textViewExamStatus)
        val layoutBorder: LinearLayout? = mView.findViewById(R.id.layoutBorder)

        val context: Context = itemView.context
    }
}
