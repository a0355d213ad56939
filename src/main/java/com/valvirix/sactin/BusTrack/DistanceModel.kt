/*
 * Pairs a map coordinate with a float distance, both read and written by Gson under matching keys.
 */
package com.valvirix.sactin.BusTrack

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

data class DistanceModel(
    @SerializedName("latLng")
    var latLng: LatLng,
    @SerializedName("distance")
    var distance:Float
)
