// Stand-in for the school server's library and visitor-record routes (part of SchoolServer): books with
// their quantities, issues of a book to a member (a student) with their dates, and the visitors' register.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.time.LocalDate

fun SchoolServer.libraryRoutes(call: SchoolServer.Call): MockResponse? {
    if (!call.route.matches(Regex("(GET|POST) /api/(library/.*|visitors)"))) return null
    call.session ?: return unauthorized()
    val books = table("library_books").map { it.asJsonObject }
    val issues = table("library_issues").map { it.asJsonObject }
    fun issued(field: String, id: Int) = issues.filter { it[field].asInt == id }
    // an issue as the app shows it: with its book's title and author
    fun shown(issue: JsonObject) = issue.deepCopy().apply {
        val book = books.first { it["id"] == issue["book_id"] }
        addProperty("vchr_book_title", book["vchr_book_title"].asString)
        addProperty("vchr_book_author", book["vchr_book_author"].asString)
    }
    val path = Regex("/(\\d+)/").find(call.route)?.groupValues?.get(1)?.toInt() ?: 0
    return when {
        call.route == "GET /api/library/books" ->
            page(call, books) { book -> book.deepCopy().apply { addProperty("issued_books_count", issued("book_id", book["id"].asInt).size) } }
        call.route.matches(Regex("GET /api/library/books/\\d+/issues")) ->
            json(200, JsonObject().apply { add("data", JsonArray().apply { issued("book_id", path).forEach { add(shown(it)) } }) })
        call.route.matches(Regex("GET /api/library/students/\\d+/issues")) ->
            page(call, issued("member_id", path)) { shown(it) }
        call.route == "GET /api/library/members" -> {
            val members = students.filter { it["student_name"].asString.contains(call.field("query"), ignoreCase = true) }.map {
                JsonObject().apply {
                    addProperty("member_id", it["id"].asInt)
                    addProperty("vchr_member_type", "student")
                    addProperty("vchr_student_name", it["student_name"].asString)
                    addProperty("name", it["student_name"].asString)
                    addProperty("vchr_class_name", it["class_name"].asString)
                    addProperty("vchr_division_name", it["division_name"].asString)
                    addProperty("student_photo", it["photo"].asString)
                    addProperty("issued_books_count", issued("member_id", it["id"].asInt).size)
                }
            }
            page(call, members, maxOf(1, members.size))
        }
        call.route == "POST /api/library/issues" -> {
            val book = books.firstOrNull { it["id"].asString == call.field("book_id") } ?: return reply(404, "message" to "No such book")
            if (students.none { it["id"].asString == call.field("member_id") }) return reply(404, "message" to "No such member")
            if (issued("book_id", book["id"].asInt).size >= book["int_book_qty"].asInt)
                return reply(200, "success" to false, "message" to "No copy of this book is available")
            val table = table("library_issues")
            table.add(JsonObject().apply {
                addProperty("id", nextId(table))
                addProperty("book_id", book["id"].asInt)
                addProperty("member_id", call.field("member_id").toInt())
                addProperty("date_book_issue_date", LocalDate.now().toString())
                addProperty("date_book_return_date", call.field("return_date"))
            })
            reply(200, "success" to true, "message" to "Book issued")
        }
        call.route == "GET /api/visitors" -> json(200, JsonObject().apply { add("data", table("visitors")) })
        else -> null
    }
}
