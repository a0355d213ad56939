// The backend stand-in's routes for chat (see SchoolServer.kt): the teachers, students and classes a user can pick
// someone to message from (classes and divisions: AttendanceRoutes.kt). Lists are paged: page_count is the number of items a page holds.
package stubs.backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

fun SchoolServer.chatRoutes(call: SchoolServer.Call): MockResponse? {
    val route = call.route
    val path = Regex("GET /api/students/(\\d+)/teachers").matchEntire(route)?.groupValues
    if (path == null && route !in listOf("GET /api/teachers", "GET /api/students")) return null
    if (call.session == null) return unauthorized()
    fun matches(row: JsonObject, name: String) = row[name].asString.contains(call.field("search"), ignoreCase = true)
    fun inFilter(row: JsonObject, field: String) = call.field(field).let { it.isEmpty() || row[field].asString == it }
    return when {
        route == "GET /api/teachers" -> page(call, users.filter { it["role"].asInt == 2 && matches(it, "name") }.map(::teacher))
        route == "GET /api/students" ->
            page(call, students.filter { matches(it, "student_name") && inFilter(it, "class_id") && inFilter(it, "division_id") })
        else -> {
            val student = students.firstOrNull { it["id"].asString == path!![1] } ?: return reply(404, "message" to "Not found")
            val teachers = table("subject_teachers").map { it.asJsonObject }
                .filter { it["class_id"] == student["class_id"] && it["division_id"] == student["division_id"] }
                .map { row -> teacher(users.first { it["id"] == row["teacher_user_id"] }).apply { add("subject_name", row["subject_name"]) } }
            json(200, mapOf("data" to teachers))
        }
    }
}

/** A teacher-role user as the app's TeacherModel reads it. */
private fun teacher(user: JsonObject) = JsonObject().apply {
    add("teacher_user_id", user["id"])
    add("teacher_id", user["id"])
    add("name", user["name"])
    add("designation", user["vchr_designation"])
    add("photo", user["photo"])
    add("teacher_number", user["number"])
}
