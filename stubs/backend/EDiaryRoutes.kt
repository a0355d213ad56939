// Stand-in for the school server's e-diary (see SchoolServer.kt): entries that teachers write to a class and division,
// read by the parents of its students (ten a page), who reply to them; a teacher lists and deletes own entries.
package stubs.backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

fun SchoolServer.eDiaryRoutes(call: SchoolServer.Call): MockResponse? {
    val route = call.route
    if (!route.startsWith("GET /api/ediary") && !route.startsWith("POST /api/ediary") && !route.startsWith("DELETE /api/ediary")) return null
    val user = call.session ?: return unauthorized()
    val entries = table("ediaries")
    val rows = entries.map { it.asJsonObject }.reversed()
    val id = Regex("\\d+").find(route)?.value?.toInt()
    val child = students.firstOrNull { it["id"].asInt == (id ?: call.field("student_id").toIntOrNull()) && it["parent_id"].asInt == user["id"].asInt }
    return when {
        route == "GET /api/ediary/student/$id" -> child?.let { s ->
            page(rows.filter { it["fk_int_class_id"].asInt == s["class_id"].asInt && it["fk_int_division_id"].asInt == s["division_id"].asInt }, call)
        } ?: reply(403, "success" to false, "message" to "Not your child")
        route == "GET /api/ediary/teacher" -> page(rows.filter { it["fk_int_user_id"].asInt == user["id"].asInt }, call)
        route == "GET /api/ediary/principal" -> page(rows, call)
        route == "POST /api/ediary/reply" -> {
            val entry = rows.firstOrNull { it["id"].asString == call.field("ediary_id") }
            if (child == null || entry == null || call.field("message").isBlank()) return reply(200, "success" to false, "message" to "Reply not sent")
            val replies = table("ediary_replies")
            replies.add(JsonObject().apply {
                addProperty("id", nextId(replies))
                addProperty("fk_int_ediary_id", entry["id"].asInt)
                addProperty("fk_int_student_id", child["id"].asInt)
                addProperty("vchr_student_name", child["student_name"].asString)
                addProperty("date_ediary_reply_date", call.field("date"))
                addProperty("text_description", call.field("message"))
                addProperty("created_at", now())
            })
            reply(200, "success" to true, "message" to "Reply sent")
        }
        route == "POST /api/ediary" -> {
            if (call.field("description").isBlank()) return reply(200, "success" to false, "message" to "The description field is required.")
            entries.add(JsonObject().apply {
                addProperty("id", nextId(entries))
                addProperty("text_description", call.field("description"))
                addProperty("date_e_diary_date", now().take(10))
                addProperty("created_at", now())
                addProperty("fk_int_user_id", user["id"].asInt)
                addProperty("fk_int_class_id", call.field("class_id").toInt())
                addProperty("fk_int_division_id", call.field("division_id").toInt())
            })
            reply(200, "success" to true, "message" to "E-Diary sent")
        }
        route == "DELETE /api/ediary/$id" -> {
            val entry = rows.firstOrNull { it["id"].asInt == id && it["fk_int_user_id"].asInt == user["id"].asInt }
                ?: return reply(200, "success" to false, "message" to "E-Diary not found")
            entries.remove(entry)
            reply(200, "success" to true, "message" to "E-Diary deleted")
        }
        else -> null
    }
}

/** One page of entries as the app reads them, each with its class, division and writer. */
private fun SchoolServer.page(rows: List<JsonObject>, call: SchoolServer.Call): MockResponse =
    page(call, rows) { row ->
        val writer = users.first { it["id"] == row["fk_int_user_id"] }
        row.deepCopy().apply {
            add("classes", table("classes").first { it.asJsonObject["class_id"] == row["fk_int_class_id"] })
            add("division", table("divisions").first { it.asJsonObject["division_id"] == row["fk_int_division_id"] })
            add("user", writer.deepCopy().apply { remove("password") })
            add("vchr_photo", writer["photo"])
        }
    }
