// The backend stand-in's quizzes: a teacher's quizzes, each for one of the teacher's subjects, with their questions
// (options as a JSON array, and the correct one) and each student's score. A quiz's total mark is its number of
// questions, and it counts as published once it has questions.
package stubs.backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

fun SchoolServer.quizRoutes(call: SchoolServer.Call): MockResponse? {
    val id = Regex("\\d+").find(call.route)?.value?.toInt() ?: 0
    val route = call.route.replace(Regex("\\d+"), "{id}")
    if ("quiz" !in route) return null
    val user = call.session ?: return unauthorized()
    return when (route) {
        "GET /api/student/{id}/quizzes" -> {
            val student = students.firstOrNull { it["id"].asInt == id && it["parent_id"] == user["id"] }
                ?: return reply(404, "message" to "No such student")
            data(rows("quizzes").map { quiz(it, id) }.filter { it["fk_int_division_id"] == student["division_id"] })
        }
        "GET /api/quizzes/{id}/questions" -> data(questions(id))
        "POST /api/quizzes/{id}/start" -> score(id, call).let { reply(200, "success" to true) }
        "POST /api/quizzes/{id}/marks" -> score(id, call).run {
            addProperty("int_online_quiz_total_mark", call.field("total").toInt())
            addProperty("int_online_quiz_scored_mark", call.field("score").toInt())
            addProperty("int_online_quiz_score_status", 1)
            reply(200, "success" to true)
        }
        "GET /api/teacher/quizzes" -> page(call, rows("quizzes").filter { it["fk_int_user_id"] == user["id"] }.reversed().map { quiz(it) })
        "POST /api/teacher/quizzes" -> createQuiz(call, user)
        "DELETE /api/quizzes/{id}" -> {
            val quiz = rows("quizzes").firstOrNull { it["id"].asInt == id && it["fk_int_user_id"] == user["id"] }
                ?: return reply(200, "status" to "failed", "message" to "No such quiz")
            table("quizzes").remove(quiz)
            reply(200, "status" to "success", "message" to "Quiz deleted")
        }
        "DELETE /api/quiz-questions/{id}" -> {
            val question = rows("quiz_questions").firstOrNull { it["id"].asInt == id }
            reply(200, "success" to (question != null && table("quiz_questions").remove(question)), "message" to "Question deleted")
        }
        else -> null
    }
}


private fun SchoolServer.questions(quiz: Int) = rows("quiz_questions").filter { it["fk_int_online_quiz_question_paper_id"].asInt == quiz }

/** A quiz as the app reads it: with its subject, class, division and teacher, its total mark and publish status,
 *  and the score of [student] if one is asked for. */
private fun SchoolServer.quiz(row: JsonObject, student: Int? = null) = row.deepCopy().apply {
    val subject = rows("teacher_subjects").first { it["id"] == row["fk_int_teacher_subject_id"] }
    for (key in listOf("name", "vchr_subject_name", "vchr_class_name", "vchr_division_name", "fk_int_division_id",
            "fk_int_subject_id", "fk_int_batch_id")) add(key, subject[key])
    val count = questions(row["id"].asInt).size
    addProperty("int_online_quiz_total_mark", count)
    addProperty("int_online_question_publish_status", if (count > 0) 1 else 0)
    rows("quiz_scores").firstOrNull { it["fk_int_online_quiz_id"] == row["id"] && it["fk_int_student_id"].asInt == student }?.let {
        for (key in listOf("int_online_quiz_scored_mark", "int_online_quiz_score_status")) add(key, it[key])
    }
}

/** The student's score of a quiz, made (not yet scored) when the student starts the quiz. */
private fun SchoolServer.score(quiz: Int, call: SchoolServer.Call): JsonObject {
    val student = call.field("student_id").toInt()
    return rows("quiz_scores").firstOrNull { it["fk_int_online_quiz_id"].asInt == quiz && it["fk_int_student_id"].asInt == student }
        ?: JsonObject().apply {
            addProperty("id", nextId(table("quiz_scores")))
            addProperty("fk_int_online_quiz_id", quiz)
            addProperty("fk_int_student_id", student)
            addProperty("int_online_quiz_score_status", 0)
            table("quiz_scores").add(this)
        }
}

/** A new quiz for one of the teacher's subjects, with its questions (each with its options and the correct one). */
private fun SchoolServer.createQuiz(call: SchoolServer.Call, user: JsonObject): MockResponse {
    val subject = rows("teacher_subjects").firstOrNull { it["id"].asString == call.field("fk_int_teacher_subject_id") && it["teacher_id"] == user["id"] }
        ?: return reply(200, "success" to false, "message" to "Choose one of your subjects")
    val quiz = JsonObject().apply {
        addProperty("id", nextId(table("quizzes")))
        add("fk_int_user_id", user["id"])
        add("fk_int_teacher_subject_id", subject["id"])
        addProperty("vchr_online_quiz_title", call.field("vchr_online_quiz_title"))
        addProperty("created_at", now())
    }
    table("quizzes").add(quiz)
    val options = call.fields("options[]")
    val correct = call.fields("correct_options[]")
    call.fields("questions[]").forEachIndexed { i, question ->
        table("quiz_questions").add(JsonObject().apply {
            addProperty("id", nextId(table("quiz_questions")))
            add("fk_int_online_quiz_question_paper_id", quiz["id"])
            addProperty("int_online_quiz_question_number", i + 1)
            addProperty("text_online_quiz_question", question)
            addProperty("text_answer_options", options[i])
            addProperty("text_correct_answer_option", correct[i])
        })
    }
    return reply(200, "success" to true, "message" to "Quiz created")
}
