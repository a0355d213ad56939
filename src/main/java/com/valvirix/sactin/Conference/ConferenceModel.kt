/*
 * Holds one conference record parsed by Gson, where each SerializedName maps a server JSON key
 * onto a property. It is Serializable so it can travel in a Bundle or Intent, and findMember maps
 * a stream id back to one of its members.
 */
package com.valvirix.sactin.Conference

import com.valvirix.sactin.Common.SMSUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ConferenceModel(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("vchr_conference_title")
    var conference_title: String,
    @SerializedName("int_type_id")
    var type_id: Int,
    @SerializedName("fk_int_created_by")
    var int_created_by: String?,
    @SerializedName("vchr_room_key")
    var room_key: String?,
    @SerializedName("fk_int_class_id")
    var class_id: Int?,
    @SerializedName("fk_int_division_id")
    var division_id: Int?,
    @SerializedName("fk_int_group_id")
    var group_id: Int?,
    @SerializedName("int_is_published")
    var is_published: Int?,
    @SerializedName("deleted_at")
    var deleted_at: String?,
    @SerializedName("created_at")
    var created_at: String?,
    var memebers: ArrayList<ConferenceMemberModel>
): Serializable {
    /**
     * Walks memebers in list order and returns the first member whose built id matches stream_id
     * exactly, or null when none match or the list is empty; for example, with school id S, a
     * member with id 7 matches only the stream id "S_student_7".
     */
    fun findMember(stream_id: String): ConferenceMemberModel?{
        memebers.forEach {
            if (stream_id == SMSUtils.school_Id + "_student_" + it.id){
                return it
            }
        }
        return null
    }
}
