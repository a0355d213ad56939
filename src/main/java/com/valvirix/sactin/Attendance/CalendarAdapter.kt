/*
 * Fills a RecyclerView grid of calendar cells, one per Date in days, and marks the days of the
 * month held in mcalendar with a coloured circle, a holiday label or a remark icon. The marks come
 * from attendanceList, which is looked up by the converted date string built for each cell. Days
 * from other months show no number. Tapping a cell hands its date string and the matching record,
 * or null, to the listener.
 */
package com.valvirix.sactin.Attendance

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.Calendar
import java.util.Date

class CalendarAdapter(
    private val days: java.util.ArrayList<Date>,
    private var mcalendar: Calendar,
    private var attendanceList: HashMap<String, AttendanceResultModel>,
    private val mListener: AttendanceViewActivity.OnListClickListener?

) : RecyclerView.Adapter<CalendarAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_calendar_day, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A new Calendar on each bind splits the Date into fields; Calendar.MONTH is zero-based,
        // so March gives 2.
        val instance = java.util.Calendar.getInstance()

        val eventInfoItem = days[position]
        instance.time = eventInfoItem
        val date = instance[java.util.Calendar.DATE]
        val month = instance[java.util.Calendar.MONTH]
        val year = instance[java.util.Calendar.YEAR]

        // For 5 March 2024 this builds "5-3-2024". That string and the two patterns go to
        // changeDateFormat, and the result is used as the lookup key and the click argument.
        var dateSelected = "${date}-${month+1}-${year}"
        dateSelected = SMSUtils.changeDateFormat("dd-MM-yyyy", "yyyy-MM-dd", dateSelected)


        // reset views every initiation
        holder.textViewHoliday.visibility = View.GONE
        // Holders are recycled, so every property changed below is reset first; otherwise a cell
        // would keep the previous day's circle, icon or white text.
        holder.imageViewRemark.visibility = View.GONE
        holder.circleImageViewSave.setImageResource(R.color.transparent)
        holder.textViewDate.setTypeface(null, Typeface.NORMAL)
        holder.textViewDate.setTextColor(Color.BLACK)
        holder.textViewDate.text = date.toString()

        // This stays null for days outside the month and for days with no record, and the click
        // listener receives that null.
        var attenItem:AttendanceResultModel? = null

        // Both month and year must match, so the same month in another year is treated as outside.
        if (month == mcalendar[java.util.Calendar.MONTH] && year == mcalendar[java.util.Calendar.YEAR]) {

            // a day of the displayed month: mark it if attendance was recorded
            if (attendanceList.containsKey(dateSelected)) {

                attenItem = attendanceList.get(dateSelected)
                holder.textViewDate.setTextColor(Color.WHITE)
                holder.textViewDate.gravity = Gravity.CENTER

                if (!attenItem!!.remarks.isNullOrEmpty()){
                    holder.imageViewRemark.visibility = View.VISIBLE
                }
                // "H" shows the holiday label and sets the text back to black over the white set
                // above, and the circle stays transparent from the reset. Codes not listed get
                // grey.
                when(attenItem.attendance_type_code){
                    "A"->{
                        holder.circleImageViewSave.setImageResource(R.color.red_absent)
                    }
                    "H"->{
                        holder.textViewHoliday.visibility = View.VISIBLE
                        holder.textViewDate.setTextColor(Color.BLACK)
                    }
                    "P"->{
                        holder.circleImageViewSave.setImageResource(R.color.green_present)
                    }
                    "HF"->{
                        holder.circleImageViewSave.setImageResource(R.color.violet_halfday)
                    }
                    "E"->{
                        holder.circleImageViewSave.setImageResource(R.color.blue_late_with_excuse)
                    }
                    "F"->{
                        holder.circleImageViewSave.setImageResource(R.color.yellow_late)
                    }
                    else->{
                        holder.circleImageViewSave.setImageResource(R.color.grey_default)
                    }
                }
            }

        } else {
            // the day is not in the displayed month: hide its number
            holder.textViewDate.text = ""

        }

        // The tag and the click both use the converted date string.
        holder.itemView.setTag(dateSelected)
        // The lambda captures this bind's dateSelected and attenItem, and each rebind replaces it.
        holder.itemView.setOnClickListener {
            if (mListener != null) {
                mListener.onListClick(dateSelected, attenItem)
            }
        }
    }

    override fun getItemCount(): Int {
        // Dates from neighbouring months in days also count as cells here.
        return days.size
    }


    /**
     * Inner Class
     */

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * The views are looked up once per inflated cell and reused on every bind.
         */
        val textViewDate: TextView = mView.findViewById(R.id.textViewDate)
        val circleImageViewSave: CircleImageView = mView.findViewById(R.id.circleImageViewSave)
        val imageViewRemark: ImageView = mView.findViewById(R.id.imageViewRemark)
        val textViewHoliday: TextView = mView.findViewById(R.id.textViewHoliday)

        val context: Context = mView.context

    }

}
