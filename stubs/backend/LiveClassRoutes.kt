// Live classes on the backend stand-in: the teachers' subjects (seed.json), and the online classes that
// teachers create, edit, share to another division and delete; a child sees those of its class and division.
package stubs.backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import stubs.streaming.StreamingServer
import java.util.UUID

private val classPath = Regex("(POST|DELETE) /api/online-classes/(\\d+)")
private val dateTime = Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")
private val streamPath = Regex("GET /LiveApp/streams/([^_/]+?)(?:_(\\d+)p)?\\.m3u8")
private val renditions = listOf(240 to 400_000, 480 to 1_200_000)

fun SchoolServer.liveClassRoutes(call: SchoolServer.Call): MockResponse? {
    val session = call.session
    val classes = table("online_classes")
    val id = classPath.matchEntire(call.route)?.groupValues?.get(2)?.toInt()
    streamPath.matchEntire(call.route)?.let { return playlist(it.groupValues[1], it.groupValues[2]) }
    return when {
        call.route !in setOf("GET /api/online-classes", "POST /api/online-classes",
            "POST /api/online-classes/share", "GET /api/student/online-classes") && id == null -> null
        session == null -> unauthorized()
        call.route == "GET /api/online-classes" -> data(classes.map { it.asJsonObject }.sortedByDescending { it["id"].asInt })
        call.route == "GET /api/student/online-classes" -> {
            val student = students.firstOrNull { it["id"].asString == call.field("student_id") && it["parent_id"] == session["id"] }
                ?: return reply(404, "message" to "No such student")
            val divisions = teacherSubjects { it["fk_int_class_id"] == student["class_id"] && it["fk_int_division_id"] == student["division_id"] }
                .map { it["fk_int_class_division_id"].asInt }.toSet()
            data(classes.map { it.asJsonObject }.filter { it["fk_int_class_division_id"].asInt in divisions }.sortedByDescending { it["id"].asInt })
        }
        call.route.startsWith("POST /api/online-classes") && call.route != "POST /api/online-classes/share" &&
            (call.field("topic").isEmpty() || !call.field("stime").matches(dateTime) || !call.field("etime").matches(dateTime)) ->
            reply(422, "message" to "A topic, a start and an end time are needed")
        call.route == "POST /api/online-classes" -> {
            val row = JsonObject()
            row.addProperty("id", nextId(classes))
            row.addProperty("vchr_online_class_code", call.field("stream_key").ifEmpty { UUID.randomUUID().toString().substring(0, 12) })
            row.addProperty("int_online_class_status", 1) // scheduled
            row.addProperty("int_userid", session["id"].asInt)
            row.add("name", session["name"])
            row.add("vchr_photo", session["photo"])
            row.addProperty("created_at", now())
            row.addProperty("int_video_type", call.field("video_type").toIntOrNull() ?: 1)
            row.addProperty("int_target_type", call.field("target_type").toIntOrNull() ?: 0)
            row.addProperty("int_is_adaptive", call.field("is_adaptive").toIntOrNull() ?: 1)
            classes.add(fill(row, call))
            reply(200, "message" to row["vchr_online_class_code"].asString, "id" to row["id"].asInt)
        }
        call.route == "POST /api/online-classes/share" -> {
            val original = classes.map { it.asJsonObject }.first { it["vchr_online_class_code"].asString == call.field("code") }
            val row = original.deepCopy()
            row.addProperty("id", nextId(classes))
            row.addProperty("created_at", now())
            classes.add(fill(row, call))
            reply(200, "message" to "Shared Successfully")
        }
        else -> {
            val row = classes.map { it.asJsonObject }.firstOrNull { it["id"].asInt == id } ?: return reply(404, "message" to "No such class")
            if (call.route.startsWith("DELETE")) {
                classes.remove(row)
                reply(200, "message" to "Deleted Successfully")
            } else {
                fill(row, call)
                reply(200, "message" to "Updated Successfully", "id" to row["id"].asInt)
            }
        }
    }
}

/** The streaming server's HLS side, which players reach at the same address: while a stream is published
 *  (see stubs/streaming), its playlists in two renditions; the video segments themselves are not kept. */
private fun playlist(code: String, height: String): MockResponse {
    if (code !in StreamingServer.live) return MockResponse().setResponseCode(404)
    val body = if (height.isEmpty()) renditions.joinToString("") { (h, rate) ->
        "#EXT-X-STREAM-INF:BANDWIDTH=$rate,RESOLUTION=${h * 4 / 3}x$h,CODECS=\"avc1.42e01e,mp4a.40.2\"\n${code}_${h}p.m3u8\n"
    } else "#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2.0,\n${code}_${height}p_0.ts\n"
    return MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl").setBody("#EXTM3U\n$body")
}

/** Writes the class's fields as a screen sends them, with its subject's class, division and name. */
private fun SchoolServer.fill(row: JsonObject, call: SchoolServer.Call): JsonObject {
    val subject = teacherSubjects { it["id"].asString == call.field("teacher_subject_id") }.first()
    row.add("fk_int_teacher_subject_id", subject["id"])
    row.add("fk_int_class_division_id", subject["fk_int_class_division_id"])
    row.add("vchr_class_name", subject["vchr_class_name"])
    row.add("vchr_division_name", subject["vchr_division_name"])
    row.add("vchr_subject_name", subject["vchr_subject_name"])
    row.addProperty("vchr_online_class_link", call.field("link"))
    row.addProperty("vchr_online_class_topic", call.field("topic"))
    row.addProperty("text_online_class_description", call.field("description"))
    row.addProperty("date_online_class_stime", call.field("stime"))
    row.addProperty("date_online_class_etime", call.field("etime"))
    call.field("is_published").toIntOrNull()?.let { row.addProperty("int_is_published", it) }
    row.addProperty("updated_at", now())
    return row
}

private fun SchoolServer.teacherSubjects(match: (JsonObject) -> Boolean) = table("teacher_subjects").map { it.asJsonObject }.filter(match)

