/*
 * Holds one fee record as it is parsed from JSON by Gson, with each property mapped to a JSON key
 * through its SerializedName annotation. Implementing Serializable lets a whole record be stored
 * in a Bundle or Intent extra. Java serialization then also needs the nested InstallmentModel and
 * VendorModel to be serializable. The nullable properties cover payment, fine, concession and
 * partial-payment data, which may be absent.
 */
package com.valvirix.sactin.Fees

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FeesModel(
        @SerializedName("id") val id:Int,
        @SerializedName("vchr_fee_fare") var fee_amount:Double,
        @SerializedName("fk_int_batch_id") val batch_id:Int,
        @SerializedName("fk_int_installment_id") val installment_id:Int,
        @SerializedName("student_id") val student_id:Int,
        @SerializedName("created_at") val created_at:String,
        @SerializedName("date_fee_paid_date") val fee_paid_date:String?,
        @SerializedName("int_fee_paid_status") val fee_paid_status:Int?,
        @SerializedName("int_student_fee_status") val student_fee_status:Int,
        @SerializedName("vchr_email") val email:String,
        @SerializedName("vchr_father_name") val father_name:String,
        @SerializedName("vchr_fee_category") val fee_category:String,
        @SerializedName("fk_int_vendor_id") val vendor_id:Int,
        @SerializedName("vchr_fee_category_description") val fee_category_description:String,
        @SerializedName("vchr_fee_paid_response") val fee_paid_response:String,
        @SerializedName("vchr_permanent_address") val permanent_address:String,
        @SerializedName("vchr_student_name") val student_name:String,
        @SerializedName("date_fee_date") val date_fee_date:String,
        @SerializedName("vchr_father_mobile") val father_mobile:String,
        @SerializedName("int_fee_concession_type") val fee_concession_type:Int?,
        @SerializedName("date_fee_fine") val date_fee_fine:String?,
        @SerializedName("double_fee_fine") val fee_fine:Double?,
        @SerializedName("double_fee_concession_amount") val fee_concession_amount:Double?,
        @SerializedName("partial_payment_amount") val partial_payment_amount:Double?,
        @SerializedName("installment") val installment: InstallmentModel,
        @SerializedName("vendors") val vendors: VendorModel?
        ):Serializable {
}
