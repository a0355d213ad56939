/*
 * Holds one teacher's profile, class and division assignment and subject details, read from JSON
 * by Gson, whose SerializedName annotations tie each property to its JSON key.
 */
package com.valvirix.sactin.Teacher

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * As a data class, equals, hashCode and copy cover every constructor property, and Serializable
 * lets an instance travel as one Java-serialized object. Most fields stay strings, even dates and
 * numeric codes, so callers parse them when needed. teacher_id and teacher_user_id must hold
 * values Gson can read as an Int. The division_name property reads the differently named
 * vchr_division_name key.
 */
data class TeacherModel(
    @SerializedName("employee_id") val employee_id: String,
    @SerializedName("name") val name: String,
    @SerializedName("designation") val designation:String,
    @SerializedName("department_name") val department_name:String,
    @SerializedName("dob") val dob: String,
    @SerializedName("gender") val gender: String,
    @SerializedName("joining_date") val joining_date: String,
    @SerializedName("telephone") val telephone: String,
    @SerializedName("photo") val photo: String,
    @SerializedName("permanent_address") val permanent_address: String,
    @SerializedName("temporary_address") val temporary_address: String,
    @SerializedName("marital_status") val marital_status: String,
    @SerializedName("qualification") val qualification: String,
    @SerializedName("aadhar") val aadhar: String,
    @SerializedName("experience") val experience: String,
    @SerializedName("description") val description: String,
    @SerializedName("teacher_name") val teacher_name: String,
    @SerializedName("classid") val classid: String,
    @SerializedName("int_class_numeric") val int_class_numeric: String,
    @SerializedName("division_id") val division_id: String,
    @SerializedName("vchr_division_name") val division_name: String,
    @SerializedName("subject_id") val subject_id: String,
    @SerializedName("subject_name") val subject_name: String,
    @SerializedName("teacher_number") val teacher_number: String,
    @SerializedName("teacher_photo") val teacher_photo: String,
    @SerializedName("email_id") val email_id: String,
    @SerializedName("teacher_id") val teacher_id: Int,
    @SerializedName("teacher_user_id") val teacher_user_id: Int,
    @SerializedName("vchr_photo") val vchr_photo: String = ""

): Serializable
