// Bus tracking in the backend stand-in: the school's buses ("bus_routes"; a student rides the one of their
// "tag_vechicle_route_id"), and a stand-in for the GPS vendor's live feed, which can't be had here: the
// devices' last positions are kept in "gps_devices", where a device's report (moveDevice) puts them.
package stubs.backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

fun SchoolServer.busTrackRoutes(call: SchoolServer.Call): MockResponse? {
    val session = call.session
    val routeId = Regex("GET /api/transport/routes/(\\d+)/students").matchEntire(call.route)?.groupValues?.get(1)
    val busOf = { student: JsonObject -> table("bus_routes").map { it.asJsonObject }
        .firstOrNull { it["tag_vechicle_route_id"] == student["tag_vechicle_route_id"] } }
    return when {
        call.route == "GET /api/webservice" -> json(200, mapOf("root" to mapOf("VehicleData" to table("gps_devices"))))
        !call.route.startsWith("GET /api/transport/") -> null
        session == null -> unauthorized()
        call.route == "GET /api/transport/vehicles" -> json(200, mapOf("data" to table("bus_routes")))
        call.route == "GET /api/transport/details" -> { // a parent's children who ride a bus, each with their bus
            val rows = students.filter { it["parent_id"].asInt == session["id"].asInt }.mapNotNull { child ->
                busOf(child)?.deepCopy()?.apply {
                    for (field in listOf("admission_no", "student_name", "class_name", "division_name"))
                        add("vchr_$field", child[field])
                }
            }
            if (rows.isEmpty()) reply(404, "message" to "No transport details") else json(200, mapOf("data" to rows))
        }
        routeId != null -> json(200, mapOf("data" to students.filter { it["tag_vechicle_route_id"]?.asString == routeId }))
        else -> null
    }
}

/** The GPS device [imei] reports where it is; the vendor's feed gives that position from then on. */
fun SchoolServer.moveDevice(imei: String, latitude: Double, longitude: Double) = synchronized(this) {
    val device = table("gps_devices").map { it.asJsonObject }.first { it["Imeino"].asString == imei }
    device.addProperty("Latitude", latitude)
    device.addProperty("Longitude", longitude)
}
