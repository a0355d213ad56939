/*
 * Holds four Int totals parsed by Gson: student and teacher counts plus the matching absent counts
 * under the JSON keys below.
 */
package com.valvirix.sactin.Admin

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CountsModel(
    @field:SerializedName(value = "totalStudents") val totalStudents: Int,
    @field:SerializedName(value = "totalTeachers") val totalTeachers: Int,
    @field:SerializedName(value = "studentAbsent") val studentAbsent: Int,
    @field:SerializedName(value = "teacherAbsent") val teacherAbsent: Int
) : Serializable
