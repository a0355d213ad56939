/*
 * Holds one assessment record as Gson fills it from the JSON keys named in each SerializedName.
 * Related data is held both as plain foreign-key ids and as nested subject, class, division and
 * teacher objects. Being Serializable lets the whole record be put into an Intent or Bundle extra.
 */
package com.valvirix.sactin.Assessment

import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.Student.ClassModel
import com.valvirix.sactin.Student.DivisionModel
import com.valvirix.sactin.Teacher.TeacherModel
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The defaults on id, description and attachment apply only to Kotlin callers that leave those
 * arguments out. The start and end dates stay as raw strings and are not parsed here. Serializing
 * this object also serializes subject, classes, division and teachers, so those types must be
 * Serializable too.
 */
data class AssessmentModel(
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("fk_int_class_id")
    var fk_int_class_id: Int,
    @SerializedName("fk_int_division_id")
    var fk_int_division_id: Int,
    @SerializedName("fk_int_subject_id")
    var fk_int_subject_id: Int,
    @SerializedName("fk_int_teacher_id")
    var fk_int_teacher_id: Int,
    @SerializedName("vchr_assessment_description")
    var vchr_assessment_description: String? = "",
    @SerializedName("vchr_assessment_attachment")
    var vchr_assessment_attachment: String? = "",
    @SerializedName("int_exam_total_mark")
    var int_exam_total_mark: Int,
    @SerializedName("date_start_date")
    var date_start_date: String,
    @SerializedName("date_end_date")
    var date_end_date: String,
    @SerializedName("int_publish_status")
    var int_publish_status: Int,
    @SerializedName("int_assessment_status")
    var int_assessment_status: Int,
    @SerializedName("vchr_assessment_title")
    var vchr_assessment_title: String?,
    @SerializedName("subject")
    var subject: SubjectModel,
    @SerializedName("classes")
    var classes: ClassModel,
    @SerializedName("division")
    var division: DivisionModel,
    @SerializedName("teachers")
    var teachers: TeacherModel,
):Serializable
