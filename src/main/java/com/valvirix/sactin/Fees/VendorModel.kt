/*
 * Carries a vendor's integer id and code, mapped from JSON by Gson.
 */
package com.valvirix.sactin.Fees

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VendorModel(
	@field:SerializedName("id")
	var id : Int,
	@field:SerializedName("vchr_vendor_code")
	var vendor_code : String
) : Serializable
