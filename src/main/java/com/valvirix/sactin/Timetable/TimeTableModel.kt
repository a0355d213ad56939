/*
 * Holds one timetable entry as deserialized by Gson, with its subject, class, division, day and
 * time range. It is Serializable so a list of entries can be passed through fragment arguments.
 * getDuration parses the 12-hour time strings and returns the length of the session in minutes.
 */
package com.valvirix.sactin.Timetable

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class TimeTableModel(
    @SerializedName("subject_name") val subject_name: String,
    @SerializedName("class_name") val class_name: String,
    @SerializedName("division_name") val division_name: String,
    @SerializedName("day") val day: String,
    @SerializedName("start_time") val start_time: String,
    @SerializedName("end_time") val end_time: String,
    @SerializedName("subject_id") val subject_id: Int,
    @SerializedName("class_id") val class_id: Int,
    @SerializedName("division_id") val division_id: Int) : Serializable{

    fun getDuration(): String {

        //Minutes between start and end time, whole days dropped
        val format = SimpleDateFormat("hh:mm a", Locale.ENGLISH)

        // Both times must match "hh:mm a", for example "09:00 AM", or parse throws ParseException.
        val startDate: Date = format.parse(start_time)
        val endDate: Date = format.parse(end_time)

        // Example: "09:00 AM" to "10:30 AM" gives 5,400,000 ms. That is 1 hour and 30 minutes,
        // which returns "90  min".
        var different: Long = endDate.getTime() - startDate.getTime()

        val secondsInMilli: Long = 1000
        val minutesInMilli = secondsInMilli * 60
        val hoursInMilli = minutesInMilli * 60
        val daysInMilli = hoursInMilli * 24

        different %= daysInMilli

        val elapsedHours = different / hoursInMilli
        different %= hoursInMilli

        val elapsedMinutes = different / minutesInMilli

        // Seconds are discarded. If the end time is before the start time, the difference is
        // negative and so is the result.
        return (elapsedHours * 60 + elapsedMinutes ).toString() + "  min"

    }
}
