// Exams and marks on the backend stand-in: exam types, batches and the teachers' subjects from seed.json, and the
// marklists that teachers save (one per exam, subject and class) with each student's mark, which parents then read.
package stubs.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val marklistPath = Regex("(GET|POST) /api/marklists/(\\d+)")

fun SchoolServer.examRoutes(call: SchoolServer.Call): MockResponse? = when (call.route) {
    "GET /api/teacher/subjects" -> signedIn(call) { data(rows("teacher_subjects", "teacher_id" to it["id"].asInt)) }
    "GET /api/exam-types" -> signedIn(call) { data(rows("exam_types")) }
    "GET /api/batches" -> signedIn(call) { data(rows("batches")) }
    "GET /api/exam/students" -> signedIn(call) {
        data(rows("students", "class_id" to call.int("class_id"), "division_id" to call.int("division_id")).map {
            JsonObject().apply {
                add("id", it["id"]); add("vchr_student_name", it["student_name"]); add("vchr_roll_number", it["roll_number"])
                add("vchr_photo", it["photo"]); addProperty("mark", "")
            }
        })
    }
    "POST /api/marklists" -> signedIn(call) {
        val table = table("marklists")
        val subject = rows("teacher_subjects", "id" to call.int("teacher_subject_id")).first()
        val row = JsonObject().apply {
            addProperty("id", nextId(table))
            addProperty("exam_id", call.int("exam_id"))
            add("exam_name", rows("exam_types", "id" to call.int("exam_id")).first()["vchr_exam_title"])
            add("subject_name", subject["vchr_subject_name"])
            add("class_id", subject["fk_int_class_id"])
            add("division_id", subject["fk_int_division_id"])
            add("vchr_batchname", rows("batches", "pk_biginit_bacth_id" to call.int("batch_id")).firstOrNull()?.get("vchr_batchname"))
            addProperty("total_mark", call.field("total_mark"))
            addProperty("created_at", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date()))
        }
        table.add(row)
        saveMarks(row["id"].asInt, call, "id")
        reply(200, "success" to true, "message" to "Marks saved")
    }
    "GET /api/marklists" -> signedIn(call) {
        val all = rows("marklists", "class_id" to call.int("class_id"), "division_id" to call.int("division_id"))
        page(call, all.sortedByDescending { it["id"].asInt }) { row -> row.deepCopy().apply { addProperty("pkid", row["id"].asInt) } }
    }
    // a parent's view: the exams in which the child has marks, and the child's marks in one of them
    "GET /api/student/exams" -> signedIn(call) {
        val marked = rows("marks", "student_id" to call.int("student_id")).map { it["marklist_id"].asInt }
        val exams = rows("marklists").filter { it["id"].asInt in marked }.map { it["exam_id"].asInt }
        data(rows("exam_types").filter { it["id"].asInt in exams }.map {
            JsonObject().apply { add("exam_id", it["id"]); add("exam_title", it["vchr_exam_title"]); add("description", it["longtext_description"]) }
        })
    }
    "GET /api/student/marks" -> signedIn(call) {
        data(rows("marklists", "exam_id" to call.int("exam_id")).flatMap { marklist ->
            rows("marks", "marklist_id" to marklist["id"].asInt, "student_id" to call.int("student_id")).map {
                it.deepCopy().apply { add("subject_name", marklist["subject_name"]); add("total_mark", marklist["total_mark"]) }
            }
        })
    }
    else -> marklistPath.matchEntire(call.route)?.let { path ->
        val id = path.groupValues[2].toInt()
        signedIn(call) {
            val marklist = rows("marklists", "id" to id).firstOrNull() ?: return@signedIn reply(404, "message" to "Not found")
            if (path.groupValues[1] == "POST") {
                marklist.addProperty("total_mark", call.field("total_mark"))
                saveMarks(id, call, "student_id")
                reply(200, "success" to true, "message" to "Marks updated")
            } else data(rows("marks", "marklist_id" to id).map { mark ->
                val student = rows("students", "id" to mark["student_id"].asInt).first()
                mark.deepCopy().apply {
                    add("student_name", student["student_name"]); add("roll_number", student["roll_number"])
                    add("total_mark", marklist["total_mark"])
                }
            })
        }
    }
}

private fun SchoolServer.signedIn(call: SchoolServer.Call, answer: (JsonObject) -> MockResponse) = call.session?.let(answer) ?: unauthorized()

private fun SchoolServer.Call.int(name: String) = field(name).toIntOrNull() ?: 0

/** A marklist's marks from the form field "marks": the students' rows as the app sends them back, each
 *  naming its student by [studentKey] (a new marklist's rows are students, an entered one's are marks) */
private fun SchoolServer.saveMarks(marklist: Int, call: SchoolServer.Call, studentKey: String) {
    val marks = table("marks")
    rows("marks", "marklist_id" to marklist).forEach { marks.remove(it) }
    for (sent in JsonParser.parseString(call.field("marks")).asJsonArray.map { it.asJsonObject }) marks.add(JsonObject().apply {
        addProperty("marklist_id", marklist)
        add("student_id", sent[studentKey])
        add("mark", sent["mark"])
        add("text_remarks", sent["text_remarks"])
    })
}
