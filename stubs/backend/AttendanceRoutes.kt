// The backend stand-in's attendance routes (see SchoolServer.kt): attendance types, classes and their divisions,
// and attendance kept as one record per student and day (table "attendance"), as the teachers' screens save it.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

fun SchoolServer.attendanceRoutes(call: SchoolServer.Call): MockResponse? = when (call.route) {
    "GET /api/attendance/types" -> list(call, table("attendance_types"))
    "GET /api/classes" -> list(call, table("classes"))
    "GET /api/attendance/students" -> {
        val date = isoDate(call.field("date"))
        list(call, students.filter { it["class_id"].asString == call.field("class_id") && it["division_id"].asString == call.field("division_id") }
            .map { student ->
                val attendances = records { it["fk_int_student_id"] == student["id"] && it["date_attendance_date"].asString == date }
                student.deepCopy().apply { add("attendances", JsonArray().apply { attendances.forEach(::add) }) }
            })
    }
    "POST /api/attendance" -> saveAttendance(call)
    "GET /api/attendance/student" -> {
        val month = "%s-%02d-".format(call.field("year"), call.field("month").toInt())
        val days = records { it["fk_int_student_id"].asString == call.field("student_id") && it["date_attendance_date"].asString.startsWith(month) }
        val remarks = days.filter { it["text_remarks"].asString.isNotEmpty() }.map {
            mapOf("remark" to it["text_remarks"].asString, "date" to it["date_attendance_date"].asString.split("-").reversed().joinToString("-"))
        }
        if (call.session == null) unauthorized() else reply(200, "data" to days, "remarks" to remarks)
    }
    else -> Regex("GET /api/classes/(\\d+)/divisions").matchEntire(call.route)?.let { match ->
        list(call, table("divisions").filter { it.asJsonObject["class_id"].asString == match.groupValues[1] })
    }
}

private fun SchoolServer.list(call: SchoolServer.Call, items: Iterable<JsonElement>) =
    if (call.session == null) unauthorized() else reply(200, "data" to items)

/** The app sends MM/dd/yyyy; records keep yyyy-MM-dd. */
private fun isoDate(date: String) = date.split("/").let { (month, day, year) -> "$year-$month-$day" }

/** The stored records that [match], each with its attendance type. */
private fun SchoolServer.records(match: (JsonObject) -> Boolean) = table("attendance").map { it.asJsonObject }.filter(match).map { record ->
    val type = table("attendance_types").map { it.asJsonObject }.first { it["id"] == record["fk_int_attendence_type_id"] }
    record.deepCopy().apply {
        add("vchr_attendance_type", type["vchr_attendance_type"])
        add("vchr_attendance_type_code", type["vchr_attendance_type_code"])
        add("types", type)
    }
}

/** New attendance comes keyed by student id, and replaces a student's record where the day is already marked; an update is keyed by record id. */
private fun SchoolServer.saveAttendance(call: SchoolServer.Call): MockResponse {
    val teacher = call.session ?: return unauthorized()
    val date = isoDate(call.field("date"))
    val table = table("attendance")
    val day = table.map { it.asJsonObject }.filter { it["date_attendance_date"].asString == date }
    fun set(record: JsonObject, key: JsonElement) {
        record.addProperty("fk_int_attendence_type_id", call.field("student[$key][type]").toInt())
        record.addProperty("text_remarks", call.field("student[$key][remarks]"))
    }
    if (call.field("update") == "true") {
        for (record in day) if (call.field("student[${record["id"]}][type]").isNotEmpty()) set(record, record["id"])
        return reply(200, "message" to "Attendance updated successfully")
    }
    for (student in students.filter { call.field("student[${it["id"]}][type]").isNotEmpty() })
        set(day.firstOrNull { it["fk_int_student_id"] == student["id"] } ?: JsonObject().apply {
            addProperty("id", nextId(table))
            add("fk_int_student_id", student["id"])
            addProperty("date_attendance_date", date)
            add("int_attendance_taken_by", teacher["id"])
            table.add(this)
        }, student["id"])
    return reply(200, "message" to "Attendance saved successfully")
}
