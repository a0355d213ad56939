/*
 * Gson maps one attendance record from JSON, with each SerializedName tying a server key to a
 * property and the nested types object read as an AttendanceTypeModel.
 */
package com.valvirix.sactin.Attendance

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields by reflection, so the non-null Kotlin types are not checked against keys
 * missing from the JSON.
 */
data class AttendanceResultModel(
    @SerializedName("id")
    val id : Int,
    @SerializedName("fk_int_student_id")
    val student_id : Int,
    @SerializedName("date_attendance_date")
    val attendance_date : String,
    @SerializedName("fk_int_attendence_type_id")
    val attendence_type_id : Int,
    @SerializedName("vchr_in_time")
    val in_time : String,
    @SerializedName("vchr_out_time")
    val out_time : String,
    @SerializedName("text_remarks")
    val remarks : String,
    @SerializedName("int_attendance_taken_by")
    val attendance_taken_by : Int,
    @SerializedName("int_attendace_status")
    val attendace_status : Int,
    @SerializedName("vchr_attendance_type")
    val attendance_type : String,
    @SerializedName("vchr_attendance_type_code")
    val attendance_type_code : String,
    @SerializedName("types")
    val types : AttendanceTypeModel


)
