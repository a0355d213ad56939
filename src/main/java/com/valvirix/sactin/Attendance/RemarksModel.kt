/*
 * One remark and its date, both read by Gson from matching JSON keys.
 */
package com.valvirix.sactin.Attendance

import com.google.gson.annotations.SerializedName

data class RemarksModel (
    @SerializedName("remark")
    val remark:String,

    @SerializedName("date")
    val date:String
)
