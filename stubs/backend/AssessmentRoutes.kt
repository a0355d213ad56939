// The backend stand-in's assessments and test papers. Assessments: a teacher's (for one of their subjects) and the
// answers they receive, a class's and each student's one answer; the keys that name answer sheets, and the school
// bucket's uploads (S3's POST form of a key and a file, as the S3 upload stand-in sends them), kept as files for
// GET /bucket/. Test papers: a teacher's, for their subjects or their class's, and a child's class's, paged.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.util.UUID

fun SchoolServer.assessmentRoutes(call: SchoolServer.Call): MockResponse? {
    val route = call.route
    val answers = Regex("(GET|POST) /api/assessments/(\\d+)/answers").matchEntire(route)?.groupValues
    // Unlike S3's POST upload, which needs a signed policy with the key and by default answers 204
    // with an empty body, this route takes any key and file with no check and answers 200 with the
    // key as JSON. A second upload to a key that S3 would overwrite is added here as another row
    // of the files table.
    if (route == "POST /bucket/") {
        val file = call.files["file"] ?: return reply(400, "message" to "No file")
        table("files").add(Gson().toJsonTree(mapOf("path" to call.field("key"), "content" to String(file, Charsets.ISO_8859_1))))
        return reply(200, "key" to call.field("key"))
    }
    if (answers == null && route !in listOf("GET /api/teacher/assessments", "POST /api/teacher/assessments",
            "GET /api/assessments", "GET /api/stream-key")) return null
    val user = call.session ?: return unauthorized()
    return when {
        route == "GET /api/teacher/assessments" -> data(rows("assessments").filter { it["fk_int_teacher_id"] == user["id"] }.map { shown(call, it) })
        route == "POST /api/teacher/assessments" -> createAssessment(call, user)
        route == "GET /api/assessments" -> data(rows("assessments").filter {
            it["fk_int_class_id"].asString == call.field("class_id") && it["fk_int_division_id"].asString == call.field("division_id")
        }.map { shown(call, it) })
        route == "GET /api/stream-key" -> reply(200, "data" to UUID.randomUUID().toString())
        answers!![1] == "GET" -> data(rows("assessment_answers").filter { it["fk_int_assessment_id"].asString == answers[2] }.map { answer ->
            val student = students.first { it["id"] == answer["fk_int_student_id"] }
            answer.deepCopy().apply {
                for ((key, from) in listOf("vchr_student_name" to "student_name", "vchr_roll_number" to "roll_number", "photo" to "photo"))
                    add(key, student[from])
            }
        })
        else -> {
            val all = table("assessment_answers")
            val assessment = answers[2].toInt()
            val student = call.field("student_id").toInt()
            if (rows("assessment_answers").any { it["fk_int_assessment_id"].asInt == assessment && it["fk_int_student_id"].asInt == student })
                return reply(200, "success" to false, "message" to "Already attempted")
            all.add(Gson().toJsonTree(mapOf("id" to nextId(all), "fk_int_assessment_id" to assessment, "fk_int_student_id" to student,
                "vchr_assessment_answer" to call.field("vchr_assessment_answer"), "int_assessment_submit_status" to 1, "created_at" to now())))
            reply(200, "success" to true, "message" to "Answer submitted")
        }
    }
}


/** A new assessment of one of the teacher's subjects (its class, division and subject). */
private fun SchoolServer.createAssessment(call: SchoolServer.Call, user: JsonObject): MockResponse {
    val subject = rows("teacher_subjects").firstOrNull { it["id"].asString == call.field("teacher_subject_id") && it["teacher_id"] == user["id"] }
        ?: return reply(200, "success" to false, "message" to "Choose one of your subjects")
    val mark = call.field("int_exam_total_mark").toIntOrNull() ?: return reply(200, "success" to false, "message" to "Enter the total mark")
    val all = table("assessments")
    all.add(JsonObject().apply {
        addProperty("id", nextId(all))
        add("fk_int_teacher_id", user["id"])
        add("fk_int_teacher_subject_id", subject["id"])
        for (key in listOf("fk_int_class_id", "fk_int_division_id", "fk_int_subject_id")) add(key, subject[key])
        for (key in listOf("vchr_assessment_title", "vchr_assessment_attachment", "date_start_date", "date_end_date"))
            addProperty(key, call.field(key))
        addProperty("int_exam_total_mark", mark)
    })
    return reply(200, "success" to true, "message" to "Assessment created")
}

/** An assessment as the app reads it: with its subject, class and division, its question paper's full address. */
private fun SchoolServer.shown(call: SchoolServer.Call, row: JsonObject) = row.deepCopy().apply {
    add("subject", rows("teacher_subjects").first { it["id"] == row["fk_int_teacher_subject_id"] })
    add("classes", rows("classes").first { it["class_id"] == row["fk_int_class_id"] })
    add("division", rows("divisions").first { it["division_id"] == row["fk_int_division_id"] })
    addProperty("vchr_assessment_attachment", call.request.requestUrl.resolve(row["vchr_assessment_attachment"].asString).toString())
}

fun SchoolServer.testPaperRoutes(call: SchoolServer.Call): MockResponse? {
    val route = call.route
    val ofStudent = Regex("GET /api/student/(\\d+)/test-papers").matchEntire(route)?.groupValues
    val deleted = Regex("DELETE /api/teacher/test-papers/(\\d+)").matchEntire(route)?.groupValues
    if (ofStudent == null && deleted == null && route !in listOf("GET /api/teacher/test-papers", "POST /api/teacher/test-papers",
            "GET /api/class-subjects")) return null
    val user = call.session ?: return unauthorized()
    val mine = rows("test_papers").filter { it["fk_int_teacher_id"] == user["id"] }
    return when {
        ofStudent != null -> {
            val student = students.firstOrNull { it["id"].asString == ofStudent[1] && it["parent_id"] == user["id"] }
                ?: return reply(404, "message" to "No such student")
            page(call, latestFirst(rows("test_papers").filter {
                it["fk_int_class_id"] == student["class_id"] && it["fk_int_division_id"] == student["division_id"]
            }))
        }
        route == "GET /api/teacher/test-papers" -> page(call, latestFirst(mine))
        route == "GET /api/class-subjects" -> data(rows("teacher_subjects").filter {
            it["fk_int_class_id"].asString == call.field("class_id") && it["fk_int_division_id"].asString == call.field("division_id")
        })
        deleted != null -> {
            val paper = mine.firstOrNull { it["id"].asString == deleted[1] } ?: return reply(404, "success" to false, "message" to "No such test paper")
            table("test_papers").remove(paper)
            reply(200, "success" to true, "message" to "Test paper deleted")
        }
        else -> saveTestPaper(call, user, mine)
    }
}

/** A new test paper for a subject of the teacher or of their class (its class, division and subject), or a change to
 *  one of the teacher's (its date and description). */
private fun SchoolServer.saveTestPaper(call: SchoolServer.Call, user: JsonObject, mine: List<JsonObject>): MockResponse {
    val all = table("test_papers")
    val paper = if (call.field("id").isEmpty()) {
        val subject = rows("teacher_subjects").firstOrNull {
            it["id"].asString == call.field("teacher_subject_id") && (it["teacher_id"] == user["id"] ||
                it["fk_int_class_id"] == user["class_id"] && it["fk_int_division_id"] == user["div_id"])
        } ?: return reply(200, "success" to false, "message" to "Choose a subject of yours or of your class")
        JsonObject().apply {
            addProperty("id", nextId(all))
            add("fk_int_teacher_id", user["id"])
            for (key in listOf("fk_int_class_id", "fk_int_division_id", "fk_int_subject_id", "vchr_class_name",
                    "vchr_division_name", "vchr_subject_name")) add(key, subject[key])
            addProperty("created_at", now())
            all.add(this)
        }
    } else mine.firstOrNull { it["id"].asString == call.field("id") } ?: return reply(404, "success" to false, "message" to "No such test paper")
    for (key in listOf("date_testpaper_date", "text_testpaper_description")) paper.addProperty(key, call.field(key))
    return reply(200, "success" to true, "message" to "Test paper saved")
}

/** Test papers, the latest date first. */
private fun latestFirst(rows: List<JsonObject>) = rows.sortedByDescending { it["date_testpaper_date"].asString }
