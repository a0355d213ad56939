/*
 * A student as Gson maps it from JSON, passed between screens as Serializable; MainActivity keeps
 * a parent's children as these.
 */
package com.valvirix.sactin.Student

import com.valvirix.sactin.Attendance.AttendanceResultModel
import com.valvirix.sactin.Attendance.AttendanceTypeModel
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class StudentModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("student_id")
    val student_id: Int,
    @SerializedName("student_name")
    val student_name: String,
    @SerializedName("photo")
    val photo: String?,
    @SerializedName("class_id")
    val class_id: Int,
    @SerializedName("division_id")
    val division_id: Int,
    @SerializedName("class_name")
    val class_name: String?,
    @SerializedName("division_name")
    val division_name: String?,
    @SerializedName("roll_number")
    val roll_number: String?,
    @SerializedName("admission_no")
    val admission_no: String?,
    @SerializedName("gender")
    val gender: String,
    @SerializedName("father_name")
    val father_name: String?,
    @SerializedName("permanent_address")
    val permanent_address: String?,
    @SerializedName("guardian_mobile")
    val guardian_mobile: String?,
    @SerializedName("attendances")
    val attendances: List<AttendanceResultModel>
) : Serializable {
    /**
     * Declared in the body, so the data class's equals, hashCode, copy and toString all ignore
     * remark, parent_id and attendanceType.
     */
    var remark: String = ""
    var parent_id: Int = 0
    /**
     * Reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var attendanceType: AttendanceTypeModel
}
