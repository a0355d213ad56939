/*
 * Gson model for the list of VehicleModel entries found under the JSON key "VehicleData".
 */
package com.valvirix.sactin.BusTrack

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class VehicleData (
    @SerializedName("VehicleData")
    val vehicleData : ArrayList<VehicleModel>)
