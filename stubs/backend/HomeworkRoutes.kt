// Stand-in for the school server's homework (see SchoolServer.kt): homework that teachers set for a class, division and
// subject (its attachment kept as a file under /bucket/), listed by division, by teacher, by online class and for a
// parent's child; the children who viewed one, and their answers.
package stubs.backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.text.SimpleDateFormat
import java.util.Locale

private val FILE_TYPES = listOf("png", "jpg", "jpeg", "doc", "pdf", "docx", "zip")

fun SchoolServer.homeworkRoutes(call: SchoolServer.Call): MockResponse? {
    val route = call.route
    if (!Regex("(GET|POST|DELETE) /api/homework(/.*)?").matches(route)) return null
    val user = call.session ?: return unauthorized()
    val homework = table("homework")
    val rows = homework.map { it.asJsonObject }
    val id = Regex("\\d+").find(route)?.value?.toInt()
    val item = rows.firstOrNull { it["id"].asInt == (id ?: call.field("homework_id").toIntOrNull()) }
    fun child(id: Int?) = students.firstOrNull { it["id"].asInt == id && it["parent_id"].asInt == user["id"].asInt }
    fun ofDivision(classId: Int, divisionId: Int) = data(rows.filter { it["fk_int_class_id"].asInt == classId && it["fk_int_division_id"].asInt == divisionId }
        .sortedByDescending { it["date_homework_date"].asString })
    return when (route) {
        "GET /api/homework/classes" -> data(table("divisions").mapNotNull { division(it.asJsonObject["division_id"].asInt) })
        "GET /api/homework/classes/$id" -> division(id!!)?.let { ofDivision(it["fk_int_class_id"].asInt, id) } ?: reply(404, "message" to "No such division")
        "GET /api/homework" -> data(rows.filter { it["int_homework_created_by"].asString == user["id"].asString }.reversed())
        "GET /api/homework/online-classes/$id" -> data(rows.filter { it["online_class_id"]?.asInt == id }.reversed())
        "GET /api/homework/student/$id" -> child(id)?.let { ofDivision(it["class_id"].asInt, it["division_id"].asInt) } ?: reply(404, "message" to "No such student")
        "POST /api/homework" -> JsonObject().apply {
            addProperty("id", nextId(homework))
            addProperty("int_homework_created_by", user["id"].asString)
            add("name", user["name"])
            addProperty("online_class_id", call.field("online_class_id").toIntOrNull() ?: 0)
            addProperty("vchr_homework_attachment", "")
            addProperty("created_at", now())
        }.let { row -> save(call, row) ?: reply(200, "message" to "Homework Created Successfully").also { homework.add(row) } }
        "POST /api/homework/$id" -> item?.let { save(call, it) ?: reply(200, "message" to "Homework Updated Successfully") } ?: reply(404, "message" to "No such homework")
        "DELETE /api/homework/$id" -> if (item == null || user["role"].asInt != 2) reply(404, "message" to "No such homework")
            else reply(200, "message" to "Homework Deleted Successfully").also { homework.remove(item) }
        "GET /api/homework/$id/views" -> data(table("homework_views").filter { it.asJsonObject["fk_int_homework_id"].asInt == id })
        "POST /api/homework/$id/views" -> {
            val student = child(call.field("student_id").toIntOrNull())
            if (item == null || student == null) return reply(404, "message" to "No such homework or student")
            val views = table("homework_views")
            if (views.none { it.asJsonObject["fk_int_homework_id"].asInt == id && it.asJsonObject["fk_int_student_id"] == student["id"] })
                views.add(JsonObject().apply {
                    addProperty("id", nextId(views))
                    addProperty("fk_int_homework_id", id)
                    addProperty("fk_int_student_id", student["id"].asInt)
                    for ((key, from) in listOf("vchr_student_name" to "student_name", "vchr_class_name" to "class_name",
                            "vchr_division_name" to "division_name", "vchr_photo" to "photo")) add(key, student[from])
                    add("vchr_subject_name", item["vchr_subject_name"])
                    add("date_homework_submit_date", item["date_homework_submit_date"])
                    addProperty("int_status", 1)
                    addProperty("created_at", now())
                })
            reply(200, "message" to "Viewed")
        }
        "POST /api/homework/answers" -> {
            val student = child(call.field("student_id").toIntOrNull())
            if (item == null || student == null) return reply(422, "message" to "No such homework or student")
            val answers = table("homework_answers")
            val answer = JsonObject().apply {
                addProperty("id", nextId(answers))
                addProperty("fk_int_homework_id", item["id"].asInt)
                addProperty("fk_int_student_id", student["id"].asInt)
                add("vchr_student_name", student["student_name"])
                addProperty("text_homework_answer", call.field("homework_answer"))
                addProperty("vchr_homework_answer_attachment", keep(call, "homework_answer_attachment", "homework/answers/${nextId(answers)}"))
                addProperty("int_homework_anwser_status", 1)
                addProperty("int_homework_evaluation_status", 0)
                addProperty("created_at", now())
            }
            answers.add(answer)
            reply(200, "message" to "Homework Submitted Successfully")
        }
        else -> null
    }
}

/** A division with its class, as ClassDivisionModel reads it (its id is the division's). */
private fun SchoolServer.division(id: Int): JsonObject? {
    val division = table("divisions").map { it.asJsonObject }.firstOrNull { it["division_id"].asInt == id } ?: return null
    val classRow = table("classes").map { it.asJsonObject }.first { it["class_id"] == division["class_id"] }
    return JsonObject().apply {
        addProperty("id", id)
        add("int_class_numeric", classRow["class_numeric"])
        add("vchr_class_name", classRow["class_name"])
        add("fk_int_class_id", classRow["class_id"])
        addProperty("fk_int_division_id", id)
        add("vchr_division_name", division["division_name"])
    }
}

/** Sets a homework from the form (its dates dd-MM-yyyy) and the part "photo"; an error answer when they are refused. */
private fun SchoolServer.save(call: SchoolServer.Call, row: JsonObject): MockResponse? {
    val name = call.fileNames["photo"]
    if (name != null && name.substringAfterLast('.').lowercase() !in FILE_TYPES)
        return reply(422, "message" to "The photo must be a file of type: ${FILE_TYPES.joinToString()}.")
    val division = division(call.field("fk_int_division_id").toIntOrNull() ?: 0) ?: return reply(422, "message" to "No such division")
    val subject = table("teacher_subjects").map { it.asJsonObject }.firstOrNull { it["fk_int_subject_id"].asString == call.field("fk_int_subject_id") }
        ?: return reply(422, "message" to "No such subject")
    for (key in listOf("fk_int_class_id", "fk_int_division_id", "int_class_numeric", "vchr_class_name", "vchr_division_name")) row.add(key, division[key])
    for (key in listOf("fk_int_subject_id", "vchr_subject_name")) row.add(key, subject[key])
    for (key in listOf("date_homework_date", "date_homework_submit_date")) row.addProperty(key,
        SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(call.field(key))))
    row.addProperty("text_homework_description", call.field("text_homework_description"))
    row.addProperty("updated_at", now())
    keep(call, "photo", "homework/${row["id"]}")?.let { row.addProperty("vchr_homework_attachment", it) }
    return null
}

/** Keeps the uploaded part [part] as the file [folder]/<its name>, served under /bucket/; its address, or null without one. */
private fun SchoolServer.keep(call: SchoolServer.Call, part: String, folder: String): String? {
    val bytes = call.files[part] ?: return null
    val path = "$folder/${call.fileNames[part]}"
    table("files").add(JsonObject().apply {
        addProperty("path", path)
        addProperty("content", String(bytes, Charsets.ISO_8859_1))
    })
    return "/bucket/$path"
}
