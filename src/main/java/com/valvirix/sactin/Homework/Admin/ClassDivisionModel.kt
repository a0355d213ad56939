/*
 * Maps one class-and-division record from JSON fields through Gson annotations, and is
 * Serializable so it can travel as an Intent extra.
 */
package com.valvirix.sactin.Homework.Admin

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ClassDivisionModel(
    @SerializedName("id")
    val id:Int,
    @SerializedName("int_class_numeric")
    val class_numeric:Int,
    @SerializedName("vchr_class_name")
    val class_name:String,
    @SerializedName("fk_int_class_id")
    val class_id:Int,
    @SerializedName("fk_int_division_id")
    val division_id:Int,
    @SerializedName("vchr_division_name")
    val division_name:String,

    var ischecked:Boolean = false
):Serializable
