/*
 * Holds one notification deserialized by Gson from the listed JSON keys and, being Serializable,
 * can be passed whole; it also checks whether its notice date is today or its creation time falls
 * within the last seven days.
 */
package com.valvirix.sactin.Notification

import com.valvirix.sactin.Common.SMSUtils
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Calendar

data class NotificationModel(@SerializedName("id") val id:Int,
                             @SerializedName("vchr_title") val title:String,
                             @SerializedName("longtext_description") val description:String,
                             @SerializedName("vchr_notice_date") val notice_date:String,
                             @SerializedName("created_at") val datetime:String?,
                             @SerializedName("vchr_video_link") val video_link:String?,
                             @SerializedName("vchr_target_type") val target_type:String,
                             @SerializedName("vchr_target") val target:String,
                             @SerializedName("int_status") val status:String):Serializable
{
    fun istoday():Boolean{
        val calendar=Calendar.getInstance()
        // Calendar months are zero-based, hence the +1; the text is then passed through
        // SMSUtils.changeDateFormat so notice_date must match its result exactly.
        val dateString="${calendar.get(Calendar.DATE)}/${calendar.get(Calendar.MONTH)+1}/${calendar.get(Calendar.YEAR)}"
        val today=SMSUtils.changeDateFormat("dd/MM/yyyy","dd/MM/yyyy",dateString)
        return notice_date==today
    }
    fun isThisWeek():Boolean{
        val calendar=Calendar.getInstance()
        val today=calendar.time
        // The calendar is shifted in place, so today must be captured first.
        calendar.add(Calendar.DAY_OF_MONTH,-7)
        val previousdate=calendar.time
        val date=datetime?.let { SMSUtils.getDate("yyyy-MM-dd HH:mm:ss" ,it) }
        // Inclusive window from seven days ago to now; a null or unparseable datetime, or a future
        // timestamp, gives false.
        return date != null && date.before(previousdate).not() && date.after(today).not()
    }
}
