/*
 * Shows a read-only list of students, each row giving name, roll number and attendance type, with
 * a remark icon tinted by whether the student has a remark. onBindViewHolder fills each row from
 * mValues by position. It sends row taps and remark-icon taps to the optional listener defined in
 * AddAttendanceActivity.
 */
package com.valvirix.sactin.Attendance

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

/**
 * mValues is read by position on every bind and on every remark tap, so it must match what the
 * adapter was last told about; a null mListener means taps do nothing.
 */
class AttendanceAdapter(private val mValues: List<StudentModel>, private val mListener: AddAttendanceActivity.OnListClickListener?) : RecyclerView.Adapter<AttendanceAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_attendance_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues.get(position)
        holder.textViewName.text = item.student_name
        holder.textViewRollNumber.text = item.roll_number
        holder.textViewAttendanceType.text = item.attendanceType.attendance_type

        // A null or empty remark gives the textLight tint and any other text gives blue, so "late"
        // shows blue; both branches set a filter, so a recycled row never keeps the tint of the
        // student bound before.
        if (item.remark == null || item.remark.isEmpty()) {
            holder.imageViewRemark.setColorFilter(
                ContextCompat.getColor(
                    holder.context,
                    R.color.textLight
                ), PorterDuff.Mode.SRC_IN
            )
        } else {
            holder.imageViewRemark.setColorFilter(
                ContextCompat.getColor(
                    holder.context,
                    R.color.blue
                ), PorterDuff.Mode.SRC_IN
            )
        }
        with(holder.itemView) {
            // The bound student is kept as the view's tag so it can be read back from the row view
            // itself.
            tag = item
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    mListener?.onListClick(item)

                }
            })
        }

        holder.imageViewRemark.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The index is read when the tap happens rather than taken from the bind-time
                // position, so it follows the row if items have moved since binding.
                mListener?.onRemarkClick(mValues.get(holder.adapterPosition),holder.adapterPosition)

            }
        })
    }

    override fun getItemCount(): Int = mValues.size


    /**
     * Views are looked up once per inflated row and reused on every bind; context is kept for the
     * colour lookups.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val imageViewRemark = mView.findViewById<ImageView>(R.id.imageViewRemark)

        val textViewName = mView.findViewById<TextView>(R.id.textViewTitle)
        val textViewRollNumber = mView.findViewById<TextView>(R.id.textViewRollNumber)
        val textViewAttendanceType = mView.findViewById<TextView>(R.id.textViewAttendanceType)
        val context: Context = mView.context
        var check = 0
    }
}
