/*
 * Holds one attendance type read by Gson from JSON, plus selected_position and total_count, which
 * have no explicit JSON keys; total_count defaults to 0.
 */
package com.valvirix.sactin.Attendance

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AttendanceTypeModel (
    @SerializedName("id")
    val id:Int,

    @SerializedName("vchr_attendance_type")
    val attendance_type:String,

    @SerializedName("vchr_attendance_type_code")
    val attendance_type_code:String,

    var selected_position:Int,

    var total_count:Int = 0
) : Serializable
