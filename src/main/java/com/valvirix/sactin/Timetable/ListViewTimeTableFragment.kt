/*
 * Shows the sessions of one weekday at a time from the "timetable" argument. A horizontal row of
 * three-letter day tabs shares its indices with days, so a tab's position picks the full day name.
 * showDay filters the sessions by that name and rebuilds the session rows by hand. Monday shows
 * first.
 */
package com.valvirix.sactin.Timetable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.R

/** The timetable in the argument "timetable" as a list: the sessions of the day chosen in the row of days above them. */
class ListViewTimeTableFragment : Fragment() {
    /**
     * Only Monday to Saturday, so a session whose day matches none of these never appears.
     */
    private val days = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
    private var mValues: ArrayList<TimeTableModel> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_listview_timetable, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Unchecked cast: the argument must be an ArrayList of TimeTableModel.
        mValues = requireArguments().getSerializable("timetable") as ArrayList<TimeTableModel>
        view.findViewById<RecyclerView>(R.id.recyclerViewDays).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // take(3) gives "Mon", "Tue" and so on, in the same order as days, so tab position n
            // means days[n].
            adapter = DaysAdapter(ArrayList(days.map { it.take(3) }), object : TableViewTimeTableFragment.OnDayClickListner {
                override fun onDayClick(position: Int) = showDay(position)
            })
        }
        showDay(0)
    }

    private fun showDay(position: Int) {
        // The match ignores case, so a day stored as "monday" still matches "Monday".
        val sessions = mValues.filter { it.day.equals(days[position], true) }
        requireView().findViewById<TextView>(R.id.textViewTitle).text = days[position]
        requireView().findViewById<View>(R.id.textViewNoData).visibility = if (sessions.isEmpty()) View.VISIBLE else View.GONE
        val layoutSessions = requireView().findViewById<LinearLayout>(R.id.layout_sessions)
        // The previous day's rows are cleared before this day's are added.
        layoutSessions.removeAllViews()
        for (model in sessions) {
            val item = layoutInflater.inflate(R.layout.list_item_timetable_session, layoutSessions, false)
            item.findViewById<TextView>(R.id.textViewSubject).apply {
                text = SMSUtils.CapitaliseFirst(model.subject_name)
                // The background is picked from the subject name by SubjectUtils.
                setBackgroundResource(SubjectUtils.getTimeTableBackgroundResourse(model.subject_name))
            }
            item.findViewById<TextView>(R.id.textViewSessionTime).text = model.start_time + " - " + model.end_time
            item.findViewById<TextView>(R.id.textViewDuration).text = model.getDuration()
            layoutSessions.addView(item)
        }
    }
}
