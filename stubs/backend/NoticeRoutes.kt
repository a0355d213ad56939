// Stand-in for the school server's notices (see SchoolServer.kt): the notice board, each user's latest notices (those
// addressed to the user's role or class), and new notices.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun SchoolServer.noticeRoutes(call: SchoolServer.Call): MockResponse? {
    val route = call.route
    if (!route.startsWith("GET /api/notices") && !route.startsWith("POST /api/notices")) return null
    val user = call.session ?: return unauthorized()
    val notices = table("notices")
    val id = Regex("\\d+").find(route)?.value?.toInt()
    return when {
        route == "GET /api/notices" -> data(notices.reversed())
        route == "GET /api/notices/latest" -> data(notices.reversed().filter { addressedTo(it.asJsonObject, user) })
        route == "POST /api/notices" -> {
            if (call.field("title").isBlank()) return reply(200, "success" to false, "message" to "The title field is required.")
            notices.add(JsonObject().apply {
                addProperty("id", nextId(notices))
                addProperty("vchr_title", call.field("title"))
                addProperty("longtext_description", call.field("description"))
                addProperty("vchr_notice_date", call.field("notice_date"))
                addProperty("created_at", now())
                addProperty("vchr_video_link", call.field("youtube_url").ifEmpty { null })
                addProperty("vchr_target_type", call.field("broadcast_target"))
                addProperty("vchr_target", call.field("broadcast_item_id"))
                addProperty("int_status", "1")
                addProperty("fk_int_user_id", user["id"].asInt)
            })
            reply(200, "success" to true)
        }
        route == "GET /api/notices/$id" ->
            notices.firstOrNull { it.asJsonObject["id"].asInt == id }?.let { json(200, JsonObject().apply { add("data", it) }) }
                ?: reply(404, "message" to "Notice not found")
        else -> null
    }
}

fun SchoolServer.data(rows: Iterable<JsonElement>) = json(200, JsonObject().apply { add("data", JsonArray().apply { rows.forEach(::add) }) })

fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())

/** The classes ("class_id,division_id", either empty for all) a user's notices concern: a parent's children's, a teacher's own. */
fun SchoolServer.classesOf(user: JsonObject): List<Pair<String, String>> =
    students.filter { it["parent_id"].asInt == user["id"].asInt }.map { it["class_id"].asString to it["division_id"].asString } +
        listOfNotNull(user["class_id"]?.let { it.asString to user["div_id"].asString })

/** Role-wise notices go to role codes (admin 2, teacher 3, student 4, parent 5); class-wise ones to a class and division. */
private fun SchoolServer.addressedTo(notice: JsonObject, user: JsonObject): Boolean {
    val target = notice["vchr_target"].asString.split(",")
    val roles = when (user["role"].asInt) {
        3 -> listOf("4", "5")
        2 -> if (user["vchr_designation"].asString.equals("Principal", true)) listOf("2", "3") else listOf("3")
        else -> listOf()
    }
    return notice["fk_int_user_id"]?.asInt == user["id"].asInt || when (notice["vchr_target_type"].asString) {
        "1" -> roles.any { it in target }
        "2" -> classesOf(user).any { (c, d) -> target[0] in listOf("", c) && target.getOrElse(1) { "" } in listOf("", d) }
        else -> false
    }
}
