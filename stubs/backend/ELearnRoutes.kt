// E-learning on the backend stand-in: the online classes of a teacher's subject by page (a child's also those set for
// its whole class), which children viewed a class, and a child's e-learning home (its subjects, today's classes and
// the classes to come). The classes themselves are those that LiveClassRoutes.kt stores.
package stubs.backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.text.SimpleDateFormat
import java.util.Locale

private val subjectClasses = Regex("GET /api/subjects/(\\d+)/online-classes")
private val viewed = Regex("POST /api/online-classes/(\\d+)/viewed")

fun SchoolServer.eLearnRoutes(call: SchoolServer.Call): MockResponse? {
    val subjectId = subjectClasses.matchEntire(call.route)?.groupValues?.get(1)
    val classId = viewed.matchEntire(call.route)?.groupValues?.get(1)?.toInt()
    if (subjectId == null && classId == null && call.route != "GET /api/student/elearn") return null
    val session = call.session ?: return unauthorized()
    val student = students.firstOrNull { it["id"].asString == call.field("student_id") && it["parent_id"] == session["id"] }
    if (student == null && (call.field("student_id").isNotEmpty() || subjectId == null)) return reply(404, "message" to "No such student")
    return when {
        subjectId != null -> {
            val subject = rows("teacher_subjects").firstOrNull { it["id"].asString == subjectId } ?: return reply(404, "message" to "No such subject")
            page(call, classes { it["fk_int_teacher_subject_id"] == subject["id"] || student != null && isForClassOf(it, subject) })
        }
        classId != null -> {
            val views = table("online_class_views")
            if (views.none { it.asJsonObject["online_class_id"].asInt == classId && it.asJsonObject["student_id"] == student!!["id"] })
                views.add(JsonObject().apply { addProperty("online_class_id", classId); add("student_id", student!!["id"]); addProperty("created_at", now()) })
            reply(200, "success" to true)
        }
        else -> {
            val subjects = rows("teacher_subjects").filter { it["fk_int_class_id"] == student!!["class_id"] && it["fk_int_division_id"] == student["division_id"] }
            val own = classes { c -> subjects.any { c["fk_int_teacher_subject_id"] == it["id"] || isForClassOf(c, it) } }
            val now = now()
            val schedule = own.filter { it["date_online_class_stime"].asString > now }.sortedBy { it["date_online_class_stime"].asString }.map {
                mapOf("id" to it["id"].asInt, "subject" to it["vchr_subject_name"].asString, "teacher" to it["name"].asString,
                    "time" to SimpleDateFormat("dd MMM, hh:mm a", Locale.ENGLISH).format(time(it, "stime")), "duration" to minutes(it))
            }
            reply(200, "subjects" to subjects, "todays_classes" to own.filter { it["date_online_class_stime"].asString.startsWith(now.take(10)) },
                "schedule" to schedule)
        }
    }
}


/** The online classes, newest first, that [match]. */
private fun SchoolServer.classes(match: (JsonObject) -> Boolean) = rows("online_classes").filter(match).sortedByDescending { it["id"].asInt }

/** A class set for the whole class (target type 1) in the subject of [subject], that class being its class. */
private fun SchoolServer.isForClassOf(row: JsonObject, subject: JsonObject): Boolean {
    val its = rows("teacher_subjects").firstOrNull { it["id"] == row["fk_int_teacher_subject_id"] } ?: return false
    return row["int_target_type"]?.asInt == 1 && its["fk_int_class_id"] == subject["fk_int_class_id"] && its["fk_int_subject_id"] == subject["fk_int_subject_id"]
}

private fun time(row: JsonObject, which: String) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(row["date_online_class_$which"].asString)!!

private fun minutes(row: JsonObject) = ((time(row, "etime").time - time(row, "stime").time) / 60_000).toInt()
