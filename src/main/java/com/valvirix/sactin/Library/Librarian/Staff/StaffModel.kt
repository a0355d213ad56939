/*
 * Holds one staff member's record as Gson reads it from JSON. Each constructor property is bound
 * to its JSON key through @SerializedName, so renaming a Kotlin property will not change the key
 * Gson matches. Implementing java.io.Serializable lets a whole record be written to and read back
 * from a Java object stream.
 */
package com.valvirix.sactin.Library.Librarian.Staff

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Being a data class, equals, hashCode and copy cover all its properties. Dates such as vchr_dob
 * and vchr_joining are kept as raw strings, and vchr_description is the only property typed
 * nullable.
 */
data class StaffModel(
    @SerializedName("id") val id: Int,
    @SerializedName("vchr_employeeId") val vchr_employeeId: String,
    @SerializedName("vchr_staff_name") val vchr_staff_name: String,
    @SerializedName("int_userid") val int_userid: Int,
    @SerializedName("int_role_id") val int_role_id: Int,
    @SerializedName("vchr_dob") val vchr_dob: String,
    @SerializedName("vchr_gender") val vchr_gender: String,
    @SerializedName("int_religion_id") val int_religion_id: Int,
    @SerializedName("vchr_caste") val vchr_caste: String,
    @SerializedName("vchr_blood_group") val vchr_blood_group: String,
    @SerializedName("vchr_joining") val vchr_joining: String,
    @SerializedName("vchr_telephone") val vchr_telephone: String,
    @SerializedName("vchr_mobile") val vchr_mobile: String,
    @SerializedName("vchr_email") val vchr_email: String,
    @SerializedName("vchr_photo") val vchr_photo: String,
    @SerializedName("vchr_permanent_address") val vchr_permanent_address: String,
    @SerializedName("vchr_temporary_address") val vchr_temporary_address: String,
    @SerializedName("vchr_marital_status") val vchr_marital_status: String,
    @SerializedName("vchr_qualification") val vchr_qualification: String,
    @SerializedName("vchr_aadhar") val vchr_aadhar: String,
    @SerializedName("vchr_address_proof") val vchr_address_proof: String,
    @SerializedName("vchr_address_proof_photo") val vchr_address_proof_photo: String,
    @SerializedName("vchr_experience") val vchr_experience: String,
    @SerializedName("vchr_description") val vchr_description: String?, // nullable
    @SerializedName("int_staff_status") val int_staff_status: Int,
) : Serializable
