// Class rooms and voice messages in the backend stand-in: a class's conference room ("conferences", one per class and
// division, its members the class's students), and voice messages ("voice_messages"), kept with the recording's bytes
// and their recipients.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

fun SchoolServer.classRoomRoutes(call: SchoolServer.Call): MockResponse? {
    if (call.route !in setOf("GET /api/conference/rooms", "GET /api/voice/users", "POST /api/voice/messages"))
        return null
    val session = call.session ?: return unauthorized()
    return when (call.route) {
        "GET /api/conference/rooms" -> {
            val room = table("conferences").map { it.asJsonObject }.firstOrNull {
                it["fk_int_class_id"].asString == call.field("class_id") && it["fk_int_division_id"].asString == call.field("division_id")
            } ?: return reply(200, "success" to false, "message" to "No class room for this class")
            val members = JsonArray()
            students.filter { it["class_id"] == room["fk_int_class_id"] && it["division_id"] == room["fk_int_division_id"] }
                .forEach { members.add(JsonObject().apply { add("id", it["id"]); add("name", it["student_name"]); add("photo", it["photo"]); add("class_name", it["class_name"]) }) }
            reply(200, "success" to true, "conference" to room.deepCopy().apply { add("memebers", members) })
        }
        "GET /api/voice/users" ->
            json(200, mapOf("data" to users.filter { it["id"] != session["id"] }.map { mapOf("id" to it["id"].asInt, "name" to it["name"].asString) }))
        else -> {
            val voice = call.files["voice"] ?: return reply(422, "message" to "No recording")
            val list = { name: String -> call.field(name).split(",").filter { it.isNotEmpty() } }
            val message = JsonObject().apply {
                addProperty("id", nextId(table("voice_messages")))
                add("sender_id", session["id"])
                addProperty("voice", java.util.Base64.getEncoder().encodeToString(voice))
                add("user_ids", JsonArray().apply { list("user_ids").forEach { add(it.toInt()) } })
                add("numbers", JsonArray().apply { list("numbers").forEach { add(it) } })
            }
            table("voice_messages").add(message)
            reply(200, "message" to "Voice message sent")
        }
    }
}
