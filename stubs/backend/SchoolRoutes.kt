// Stand-in for the school server's smaller pages (see SchoolServer.kt): a teacher's own details for the ID card, the
// classes' timetables, parents' feedback to their children's teachers (kept, paged, flagged once the teacher reads it),
// the school's gallery and its policies. A child's teachers: ChatRoutes.kt.
package stubs.backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

fun SchoolServer.schoolRoutes(call: SchoolServer.Call): MockResponse? {
    val route = call.route
    val id = Regex("/(\\d+)/").find(route)?.groupValues?.get(1)
    val paths = listOf("GET /api/teacher/details", "GET /api/timetable", "GET /api/feedbacks", "POST /api/feedbacks",
        "POST /api/feedbacks/$id/read", "GET /api/gallery")
    if (route !in paths && !route.startsWith("GET /api/policies/")) return null
    val user = call.session ?: return unauthorized()
    val teacher = user["role"].asInt == 2
    val feedbacks = table("feedbacks")
    return when (route) {
        "GET /api/teacher/details" -> if (!teacher) reply(404, "message" to "Not a teacher") else
            json(200, mapOf("data" to JsonObject().apply { for (k in listOf("name", "photo", "employee_id", "permanent_address")) add(k, user[k]) }))
        "GET /api/timetable" ->
            data(rows("timetable").filter { it["class_id"].asString == call.field("class_id") && it["division_id"].asString == call.field("division_id") })
        "GET /api/feedbacks" -> page(call, rows("feedbacks").filter { it[if (teacher) "teacher_id" else "parent_id"] == user["id"] }.reversed())
        "POST /api/feedbacks" -> {
            val student = students.firstOrNull { it["id"].asString == call.field("student_id") && it["parent_id"] == user["id"] }
            val to = users.firstOrNull { it["id"].asString == call.field("teacher_id") && it["role"].asInt == 2 }
            if (student == null || to == null) return reply(404, "status" to "failed", "message" to "No such child or teacher")
            val subject = rows("subject_teachers").firstOrNull {
                it["teacher_user_id"] == to["id"] && it["class_id"] == student["class_id"] && it["division_id"] == student["division_id"]
            }
            feedbacks.add(JsonObject().apply {
                addProperty("feedback_id", feedbacks.size() + 1)
                addProperty("parent_feedback", call.field("feedback"))
                addProperty("read_status", 0)
                add("student_id", student["id"])
                add("student_name", student["student_name"])
                add("parent_id", user["id"])
                add("parent_name", user["name"])
                add("parent_photo", user["photo"])
                add("teacher_id", to["id"])
                add("teacher_name", to["name"])
                add("teacher_photo", to["photo"])
                addProperty("subject", subject?.get("subject_name")?.asString ?: "")
                addProperty("created_at", now())
            })
            reply(200, "status" to "success")
        }
        "POST /api/feedbacks/$id/read" ->
            rows("feedbacks").firstOrNull { it["feedback_id"].asString == id && it["teacher_id"] == user["id"] }
                ?.let { it.addProperty("read_status", 1); reply(200, "success" to true) } ?: reply(404, "message" to "Feedback not found")
        "GET /api/gallery" -> data(table("gallery"))
        else -> rows("policies").firstOrNull { it["vchr_policy_slug"].asString == route.substringAfterLast('/') }
            ?.let { reply(200, "success" to true, "data" to it) } ?: reply(200, "success" to false)
    }
}
