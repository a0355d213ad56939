/*
 * Lists students so attendance can be taken, each row holding a spinner of attendance types plus a
 * remark icon. A choice in the spinner is written into that student's StudentModel in mValues and
 * reported to the listener. onBindViewHolder restores each spinner from the student's stored
 * selected_position, so a recycled row shows the right choice.
 */
package com.valvirix.sactin.Attendance

import android.content.Context
import android.graphics.PorterDuff
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

/**
 * attendanceTypes is indexed by spinner position, so its order must be the order in which
 * TypeSpinnerAdapter lists the types.
 */
class AttendanceStudentsAdapter(private val mValues: List<StudentModel>,private val attendanceTypes:List<AttendanceTypeModel>, private val mListener: AddAttendanceActivity.OnListClickListener?) : RecyclerView.Adapter<AttendanceStudentsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_attendance, parent, false)
        val viewHolder = ViewHolder(view)


        // The selection listener is set once per holder, not on each bind, so it finds the student
        // through adapterPosition at event time, because one holder serves different students over
        // time.
        viewHolder.appCompatSpinnerType.onItemSelectedListener = object:
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {

                // The student gets the shared instance from attendanceTypes, and selected_position
                // is then set on that shared object. Picking index 2 sets
                // attendanceTypes[2].selected_position to 2, which every student holding that type
                // also sees.
                mValues[viewHolder.adapterPosition].attendanceType = attendanceTypes[position]
                mValues[viewHolder.adapterPosition].attendanceType.selected_position = position
                // check counts selection events seen by this holder and is logged before the
                // listener is told of the new type.
                viewHolder.check += 1
                if(viewHolder.check > 0) {
                    Log.d("changed",""+viewHolder.check)
                    mListener?.onAttendanceTypeChanged(attendanceTypes[position])
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }

        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues.get(position)
        // The spinner adapter is reattached on each bind before the selection is restored. A
        // setSelection that changes the position can raise onItemSelected, which writes the same
        // type back and notifies the listener again.
        holder.appCompatSpinnerType.adapter = holder.arrayAdapter

        // selected_position is an index into attendanceTypes, so 0 shows the first type.
        holder.appCompatSpinnerType.setSelection(mValues[position].attendanceType.selected_position)

        holder.textViewName.text = item.student_name
        holder.textViewRollNumber.text = item.roll_number


        // The remark icon is textLight for a null or empty remark and blue otherwise, set in both
        // cases so recycled rows are repainted.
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
            tag = item
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    mListener?.onListClick(item)

                }
            })
        }

        holder.imageViewRemark.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The student and index are looked up at tap time, so they match the row's current
                // place.
                mListener?.onRemarkClick(mValues.get(holder.adapterPosition),holder.adapterPosition)

            }
        })
    }

    override fun getItemCount(): Int = mValues.size


    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val imageViewRemark = mView.findViewById<ImageView>(R.id.imageViewRemark)
        val appCompatSpinnerType = mView.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerType)
        val textViewName = mView.findViewById<TextView>(R.id.textViewTitle)
        val textViewRollNumber = mView.findViewById<TextView>(R.id.textViewRollNumber)

        /**
         * Each holder gets its own TypeSpinnerAdapter, built over the same attendanceTypes list
         * that onItemSelected indexes into.
         */
        val arrayAdapter = TypeSpinnerAdapter(mView.context,attendanceTypes,appCompatSpinnerType)
        val context: Context = mView.context
        var check = 0
    }
}
