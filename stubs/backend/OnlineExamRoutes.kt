// The backend stand-in's online exams and temporary exams: a teacher's subjects and exams, the exams' questions
// with their options, the students' answers with their attachments, and the files the stand-in keeps ("files":
// uploads and question papers, served under /bucket/ as the school's storage bucket would).
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun SchoolServer.onlineExamRoutes(call: SchoolServer.Call): MockResponse? {
    val route = call.route
    if (route.startsWith("GET /bucket/")) {
        // A path with no stored file gets a bare 404 with no body here, where S3 answers with an
        // XML error document.
        val file = rows("files").firstOrNull { it["path"].asString == route.removePrefix("GET /bucket/") }
            ?: return MockResponse().setResponseCode(404)
        return MockResponse().setBody(Buffer().write(file["content"].asString.toByteArray(Charsets.ISO_8859_1)))
    }
    val questions = Regex("(GET|POST) /api/online-exams/(\\d+)/questions").matchEntire(route)?.groupValues
    val ofStudent = Regex("GET /api/student/(\\d+)/(online-exams|temp-exams)").matchEntire(route)?.groupValues
    if (questions == null && ofStudent == null && route !in listOf("GET /api/teacher/online-exams",
            "POST /api/teacher/online-exams", "POST /api/online-exams/answers")) return null
    val user = call.session ?: return unauthorized()
    val userId = user["id"].asInt
    return when {
        route == "GET /api/teacher/online-exams" -> page(call, rows("online_exams").filter { it["fk_int_user_id"].asInt == userId }.reversed())
        route == "POST /api/teacher/online-exams" -> saveExam(call, userId)
        questions?.get(1) == "GET" -> data(rows("online_exam_questions")
            .filter { it["fk_int_online_exam_id"].asInt == questions[2].toInt() }
            .map { q -> call.field("student_id").toIntOrNull()?.let { studentsCopy(q, it) } ?: q })
        questions != null -> {
            val all = table("online_exam_questions")
            val exam = questions[2].toInt()
            val question = JsonObject().apply {
                addProperty("id", nextId(all))
                addProperty("fk_int_online_exam_id", exam)
                addProperty("int_question_number", all.count { it.asJsonObject["fk_int_online_exam_id"].asInt == exam } + 1)
                addProperty("vchr_question", call.field("vchr_question"))
                add("options", Gson().toJsonTree(call.fields("options[]")))
                if (call.field("correct_option").isNotEmpty()) addProperty("correct_option", call.field("correct_option"))
            }
            all.add(question)
            reply(200, "success" to true, "data" to question)
        }
        route == "POST /api/online-exams/answers" -> submitAnswer(call)
        else -> {
            val student = students.firstOrNull { it["id"].asInt == ofStudent!![1].toInt() && it["parent_id"].asInt == userId }
                ?: return reply(404, "message" to "No such student")
            fun ofClass(row: JsonObject) = row["fk_int_class_id"].asInt == student["class_id"].asInt
            if (ofStudent!![2] == "temp-exams") data(rows("temp_exams").filter(::ofClass))
            else page(call, rows("online_exams").filter {
                ofClass(it) && it["int_publish_status"].asInt == 1 &&
                    (it["fk_int_division_id"].isJsonNull || it["fk_int_division_id"].asInt == student["division_id"].asInt)
            }.reversed())
        }
    }
}


/** A new exam, or a change to one of the teacher's, for one of the teacher's subjects (its class, division and subject). */
private fun SchoolServer.saveExam(call: SchoolServer.Call, userId: Int): MockResponse {
    val subject = rows("teacher_subjects").firstOrNull {
        it["id"].asString == call.field("fk_int_teacher_subject_id") && it["teacher_id"].asInt == userId
    } ?: return reply(200, "success" to false, "message" to "Choose one of your subjects")
    val exams = table("online_exams")
    val exam = if (call.field("id").isEmpty()) JsonObject().apply {
        addProperty("id", nextId(exams))
        addProperty("fk_int_user_id", userId)
        addProperty("created_at", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date()))
        exams.add(this)
    } else rows("online_exams").firstOrNull { it["id"].asString == call.field("id") && it["fk_int_user_id"].asInt == userId }
        ?: return reply(404, "success" to false, "message" to "No such exam")
    for (key in listOf("fk_int_class_id", "fk_int_division_id", "fk_int_subject_id", "fk_int_batch_id",
            "vchr_subject_name", "vchr_class_name", "vchr_division_name")) exam.add(key, subject[key])
    for (key in listOf("vchr_online_exam_title", "vchr_total_marks", "date_online_exam_date", "date_online_exam_submit_date",
            "int_publish_status")) exam.addProperty(key, call.field(key))
    return reply(200, "success" to true, "message" to "Online exam saved", "data" to exam)
}

/** A student's answer to a question (a new one replaces the last), its images kept as files. */
private fun SchoolServer.submitAnswer(call: SchoolServer.Call): MockResponse {
    val question = rows("online_exam_questions").firstOrNull { it["id"].asString == call.field("question_id") }
        ?: return reply(200, "status" to false, "message" to "No such question")
    val answers = table("online_exam_answers")
    val student = call.field("student_id").toInt()
    val answer = rows("online_exam_answers").firstOrNull { it["fk_int_question_id"] == question["id"] && it["fk_int_student_id"].asInt == student }
        ?: JsonObject().apply {
            addProperty("id", nextId(answers))
            add("fk_int_question_id", question["id"])
            addProperty("fk_int_student_id", student)
            answers.add(this)
        }
    // the app sends its text part as JSON (Retrofit's Gson converter)
    answer.addProperty("vchr_answer", Gson().fromJson(call.field("vchr_answer"), String::class.java))
    answer.add("attachments", JsonArray().also { paths ->
        for ((part, bytes) in call.files.toSortedMap()) {
            val path = "online_exams/answers/${answer["id"]}/$part"
            table("files").add(JsonObject().apply {
                addProperty("path", path)
                addProperty("content", String(bytes, Charsets.ISO_8859_1))
            })
            paths.add(path)
        }
    })
    return reply(200, "status" to true, "message" to "Answer submitted", "data" to studentsCopy(question, student))
}

/** A question as a student sees it: with the student's answer, without the correct option. */
private fun SchoolServer.studentsCopy(question: JsonObject, student: Int) = question.deepCopy().apply {
    remove("correct_option")
    rows("online_exam_answers").firstOrNull { it["fk_int_question_id"] == question["id"] && it["fk_int_student_id"].asInt == student }
        ?.let { add("vchr_answer", it["vchr_answer"]); add("attachments", it["attachments"]) }
}
