// Stand-in for the school's REST server, which can't be had here: it serves the paths that
// APIInterface declares on a loopback port, over an in-memory store seeded from seed.json.
// Sign-in by SMS is not rebuilt: an OTP request issues a code that the caller reads with otpFor().
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.security.SecureRandom
import java.util.UUID

class SchoolServer : Dispatcher() {
    private val gson = Gson()
    val seed = gson.fromJson(javaClass.getResource("/seed.json")!!.readText(), JsonObject::class.java)
    val users: List<JsonObject> = seed.getAsJsonArray("users").map { it.asJsonObject }
    val students = seed.getAsJsonArray("students").map { it.asJsonObject }

    private class Otp(val userId: Int, val code: String)
    private val otps = LinkedHashMap<String, Otp>() // by access key
    private val tokens = HashMap<String, JsonObject>() // session token -> user
    private val random = SecureRandom()
    private val server = MockWebServer()

    /** Starts serving; returns the base address for APIClient (the setting sactin.base_url). */
    fun start(): String {
        server.setDispatcher(this)
        server.start()
        return server.url("/").toString().trimEnd('/')
    }

    fun stop() = server.shutdown()

    /** The code last issued to this mobile number, as the SMS would bring it. */
    @Synchronized
    fun otpFor(mobile: String): String? =
        user("number", mobile)?.let { u -> otps.values.lastOrNull { it.userId == u["id"].asInt }?.code }

    fun user(field: String, value: String): JsonObject? = users.firstOrNull { it[field]?.takeIf { v -> !v.isJsonNull }?.asString == value }

    /** A request as the routes read it: "METHOD path" (no query), its fields (form, multipart or query),
     *  its uploaded files by part name, and the signed-in user. */
    class Call(val request: RecordedRequest, val session: JsonObject?) {
        val route = "${request.method} ${request.requestUrl.encodedPath()}"
        val files = HashMap<String, ByteArray>()
        val fileNames = HashMap<String, String>() // the uploaded files' names by part name
        private val form = HashMap<String, String>()
        private val lists = HashMap<String, List<String>>() // every value of a repeated form field (name[]=a&name[]=b)

        init {
            val type = request.getHeader("Content-Type") ?: ""
            val body = request.body.readByteArray()
            if (type.startsWith("multipart/")) {
                val boundary = "--" + type.substringAfter("boundary=").trim('"')
                val text = String(body, Charsets.ISO_8859_1)
                for (part in text.split(boundary).drop(1).dropLast(1)) {
                    val head = part.substringBefore("\r\n\r\n")
                    val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                    val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
                    Regex("filename=\"([^\"]*)\"").find(head)?.let { fileNames[name] = it.groupValues[1] }
                    if ("filename=" in head) files[name] = content.toByteArray(Charsets.ISO_8859_1)
                    else form[name] = String(content.toByteArray(Charsets.ISO_8859_1))
                }
            } else if (body.isNotEmpty()) {
                val fields = HttpUrl.get("http://form/?" + String(body))
                for (name in fields.queryParameterNames()) form[name] = fields.queryParameter(name) ?: ""
                for (name in fields.queryParameterNames()) lists[name] = fields.queryParameterValues(name).map { it ?: "" }
            }
        }

        fun field(name: String) = form[name] ?: request.requestUrl.queryParameter(name) ?: ""

        fun fields(name: String) = lists[name] ?: emptyList()
    }

    /** Each feature's routes, in their own file: a route answers its paths and returns null for others. */
    private val routes = listOf<(Call) -> MockResponse?>(
        { busTrackRoutes(it) },
        { libraryRoutes(it) },
        { chatRoutes(it) },
        { examRoutes(it) },
        { attendanceRoutes(it) },
        { noticeRoutes(it) },
        { eDiaryRoutes(it) },
        { liveClassRoutes(it) },
        { onlineExamRoutes(it) },
        { classRoomRoutes(it) },
        { quizRoutes(it) },
        { homeworkRoutes(it) },
        { officeRoutes(it) },
        { schoolRoutes(it) },
        { assessmentRoutes(it) },
        { testPaperRoutes(it) },
        { eLearnRoutes(it) },
        { feedRoutes(it) },
    )

    /** A collection of the store: seeded from seed.json, or new and empty. */
    fun table(name: String): JsonArray = seed.getAsJsonArray(name) ?: JsonArray().also { seed.add(name, it) }

    /** The rows of a collection, those whose fields have the values in [match] if any. */
    fun rows(name: String, vararg match: Pair<String, Int>) =
        table(name).map { it.asJsonObject }.filter { row -> match.all { (k, v) -> row[k]?.asInt == v } }

    /** The next free id in a collection. */
    fun nextId(table: JsonArray): Int = (table.maxOfOrNull { it.asJsonObject["id"].asInt } ?: 0) + 1

    /** The page of [rows] asked for in the field "page", [perPage] a page, each row as [shown] makes it, as the app's paged
     *  lists read it (page_count and per_page: the rows a page holds). */
    fun <T : Any> page(call: Call, rows: List<T>, perPage: Int = 10, shown: (T) -> Any = { it }): MockResponse {
        val page = maxOf(1, call.field("page").toIntOrNull() ?: 1)
        return reply(200, "success" to true, "data" to mapOf("current_page" to page, "last_page" to maxOf(1, (rows.size + perPage - 1) / perPage),
            "per_page" to perPage, "page_count" to perPage, "total" to rows.size, "data" to rows.drop((page - 1) * perPage).take(perPage).map(shown)))
    }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val call = Call(request, tokens[request.getHeader("Authorization")?.removePrefix("Bearer ")])
        val session = call.session
        fun field(name: String) = call.field(name)
        return when (call.route) {
            "POST /api/otp/request" -> {
                val user = user("number", field("mobile"))?.takeIf { it["role"].asString == field("mobile_type") }
                    ?: return reply(404, "message" to "Mobile Number Does Not Exist")
                val accessKey = UUID.randomUUID().toString()
                otps[accessKey] = Otp(user["id"].asInt, String.format("%06d", random.nextInt(1000000)))
                reply(200, "message" to "An OTP has been sent to ${field("mobile")}", "accessKey" to accessKey, "userId" to user["id"].asInt)
            }
            "POST /api/otp/verify" -> {
                val otp = otps[field("access_key")]
                if (otp == null || otp.userId.toString() != field("user_id") || otp.code != field("otp"))
                    return reply(401, "message" to "Invalid OTP")
                otps.remove(field("access_key"))
                signIn(users.first { it["id"].asInt == otp.userId })
            }
            "POST /api/login" -> {
                val user = user("username", field("username"))
                if (user == null || user["password"].asString != field("password")) reply(401, "message" to "Invalid credentials")
                else signIn(user)
            }
            "GET /api/user" -> session?.let { json(200, it.deepCopy().apply { remove("password") }) } ?: unauthorized()
            "POST /api/change-password" -> when {
                session == null -> unauthorized()
                session["password"].asString != field("old_password") ->
                    reply(200, "status" to "failed", "message" to "Old password is incorrect")
                else -> {
                    session.addProperty("password", field("new_password"))
                    reply(200, "status" to "success", "message" to "Password changed successfully")
                }
            }
            "GET /api/parent/children" -> session?.let { parent ->
                val children = JsonArray()
                students.filter { it["parent_id"].asInt == parent["id"].asInt }.forEach { children.add(it) }
                json(200, JsonObject().apply { add("data", children) })
            } ?: unauthorized()
            else -> routes.firstNotNullOfOrNull { it(call) } ?: MockResponse().setResponseCode(404)
        }
    }

    private fun signIn(user: JsonObject): MockResponse {
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return reply(200, "access_token" to token)
    }

    fun unauthorized() = reply(401, "message" to "Unauthenticated")

    fun reply(code: Int, vararg fields: Pair<String, Any>) = json(code, gson.toJsonTree(mapOf(*fields)))

    fun json(code: Int, body: Any) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
}
