/*
 * Holds one batch record, with each property filled by Gson from the JSON key in its annotation,
 * and is Serializable so the whole record can go through Java serialization.
 */
package com.valvirix.sactin.Exam

import com.google.gson.annotations.SerializedName

/**
 * The dates and timestamps stay as raw strings and are not parsed here. The batch status is a
 * plain Int.
 */
data class BatchModel(
    @SerializedName("pk_biginit_bacth_id") val  bacth_id:Int,
    @SerializedName("vchr_batchname") val  batchname:String,
    @SerializedName("date_start_date") val  start_date:String,
    @SerializedName("date_end_date") val  end_date:String,
    @SerializedName("vchr_batch_slug") val  batch_slug:String,
    @SerializedName("int_active_batch_status") val  active_batch_status:Int,
    @SerializedName("deleted_at") val  deleted_at:String,
    @SerializedName("created_at") val  created_at:String,
    @SerializedName("updated_at") val  updated_at:String,
):java.io.Serializable
