/*
 * Holds one library member as Gson reads it from JSON, each field filled from the key named in its
 * annotation, with separate student and teacher photo fields and the member's issued book count.
 */
package com.valvirix.sactin.Library.Librarian

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable, so an instance can be stored in a Bundle.
 */
data class LibraryMemberModel(

    @SerializedName("member_id")
    val member_id :Int,
    @SerializedName("vchr_class_name")
    val vchr_class_name:String,
    @SerializedName("vchr_division_name")
    val vchr_division_name:String,
    @SerializedName("vchr_student_name")
    val vchr_student_name:String,
    @SerializedName("name")
    val name:String,
    @SerializedName("vchr_member_type")
    val vchr_member_type:String,
    @SerializedName("student_photo")
    val student_photo:String,
    @SerializedName("issued_books_count")
    val issued_books_count:Int,
    @SerializedName("teacher_photo")
    val teacher_photo:String



):Serializable
