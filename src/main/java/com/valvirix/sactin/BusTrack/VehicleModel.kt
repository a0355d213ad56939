/*
 * Holds one vehicle's tracking snapshot, filled by Gson from a JSON object whose keys are named in
 * each @SerializedName annotation. Implementing Serializable lets the whole record be stored or
 * passed through Java serialization as one value.
 */
package com.valvirix.sactin.BusTrack

import com.google.gson.annotations.SerializedName

import java.io.Serializable

 /**
  * Gson matches JSON keys to the annotation strings, not to the property names, and the match is
  * case-sensitive. So a property such as vehicle_No can be renamed freely, but editing an
  * annotation changes which key fills it. Only latitude and longitude are typed as Double. Every
  * other reading, including speed, fuel and odometer, stays a String that callers must parse
  * themselves.
  */
 data class VehicleModel(

    @SerializedName("Company")
    val Company: String,

    @SerializedName("Branch")
    val Branch: String,

    @SerializedName("Vehicle_No")
    val vehicle_No: String,

    @SerializedName("Vehicle_Name")
    val Vehicle_Name: String,

    @SerializedName("Vehicletype")
    val Vehicletype: String,

    @SerializedName("Driver_First_Name")
    val Driver_First_Name: String,

    @SerializedName("Driver_Middle_Name")
    val Driver_Middle_Name: String,

    @SerializedName("Driver_Last_Name")
    val Driver_Last_Name: String,

    @SerializedName("Imeino")
    val imeino: String,

    @SerializedName("DeviceModel")
    val DeviceModel: String,

    @SerializedName("Location")
    val location: String,

    @SerializedName("POI")
    val POI: String,

    @SerializedName("Datetime")
    val Datetime: String,

    @SerializedName("GPSActualTime")
    val GPSActualTime: String,

    @SerializedName("Latitude")
    val latitude: Double,

    @SerializedName("Longitude")
    val longitude: Double,

    @SerializedName("Status")
    val status:String,

    @SerializedName("Speed")
    val speed: String,

    @SerializedName("GPS")
    val GPS: String,

    @SerializedName("IGN")
    val IGN: String,

    @SerializedName("Power")
    val power: String,

    @SerializedName("Door1")
    val Door1: String,


    @SerializedName("Door2")
    val Door2: String,


    @SerializedName("Door3")
    val Door3: String,


    @SerializedName("Door4")
    val Door4: String,


    @SerializedName("AC")
    val AC: String,


    @SerializedName("Temperature")
    val Temperature: String,

    @SerializedName("Fuel")
    val Fuel: String,

    @SerializedName("SOS")
    val SOS: String,

    @SerializedName("Distance")
    val Distance: String,

    @SerializedName("Odometer")
    val Odometer: String

): Serializable
