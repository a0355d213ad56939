/*
 * Holds one student's fee installment with its fee entries and totals; Gson maps only id and
 * fee_installment to differently named JSON keys.
 */
package com.valvirix.sactin.Fees

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The totals default to 0.0 and are never computed from feeslist here, so callers must set them.
 */
data class InstallmentModel
    (
    @SerializedName("id")
    var id: Int,
    @SerializedName("vchr_fee_installment")
    var fee_installment: String,
    var student_id:Int,
    var student_name:String,
    var feeslist: ArrayList<FeesModel>,
    var total_amount: Double = 0.0,
    var total_unpaid: Double = 0.0,

    ) : Serializable
