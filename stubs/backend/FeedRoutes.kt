// The backend stand-in's feeds: the posts ("feeds", with their photo, video or live stream), each user's likes
// ("feed_likes") and each post's publish status. The feed shows the published posts; a user's own and the review
// list show them all. Pages of ten, newest first.
package stubs.backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

fun SchoolServer.feedRoutes(call: SchoolServer.Call): MockResponse? {
    if (!call.route.matches(Regex("\\w+ /api/feeds(/.*)?"))) return null
    val user = call.session ?: return unauthorized()
    val id = Regex("\\d+").find(call.route)?.value?.toInt() ?: 0
    val feed = feeds().firstOrNull { it["id"].asInt == id }
    return when (call.route.replace(Regex("\\d+"), "{id}")) {
        "GET /api/feeds" -> page(call, user, feeds().filter { it["int_published_status"].asInt == 1 })
        "GET /api/feeds/all" -> page(call, user, feeds())
        "GET /api/feeds/mine" -> page(call, user, feeds().filter { it["fk_int_user_id"] == user["id"] })
        "GET /api/feeds/{id}/likes" -> reply(200, "success" to true, "data" to likes(id).map { like ->
            val liker = person(like["fk_int_user_id"].asInt)
            mapOf("id" to like["id"], "fk_int_user_id" to liker["id"], "vchr_photo" to liker["photo"], "user" to liker)
        })
        else -> when {
            feed == null -> reply(404, "message" to "No such post")
            call.route.endsWith("/like") -> {
                likes(id).filter { it["fk_int_user_id"] == user["id"] }.forEach { table("feed_likes").remove(it) }
                if (call.field("like_type") == "1") table("feed_likes").add(JsonObject().apply {
                    addProperty("id", nextId(table("feed_likes")))
                    addProperty("fk_int_feed_id", id)
                    add("fk_int_user_id", user["id"])
                })
                reply(200, "success" to true)
            }
            call.route.endsWith("/status") -> reply(200, "success" to true).also {
                feed.addProperty("int_published_status", call.field("status").toInt())
            }
            call.route.startsWith("DELETE") -> reply(200, "success" to table("feeds").remove(feed))
            else -> reply(200, "success" to true).also {
                feed.addProperty("vchr_feed_content", call.field("vchr_feed_content"))
                feed.addProperty("int_published_status", call.field("int_published_status").toInt())
            }
        }
    }
}

private fun SchoolServer.feeds() = table("feeds").map { it.asJsonObject }.sortedByDescending { it["id"].asInt }

private fun SchoolServer.person(id: Int) = users.first { it["id"].asInt == id }.deepCopy().apply { remove("password") }

private fun SchoolServer.likes(feed: Int) = table("feed_likes").map { it.asJsonObject }.filter { it["fk_int_feed_id"].asInt == feed }

/** A page of [rows] as the app reads them: with the author and the child posted about, the likes' count and whether
 *  [user] likes each. */
private fun SchoolServer.page(call: SchoolServer.Call, user: JsonObject, rows: List<JsonObject>): MockResponse =
    page(call, rows) { row ->
        row.deepCopy().apply {
            add("user", person(row["fk_int_user_id"].asInt))
            add("student", students.firstOrNull { it["id"] == row["fk_int_student_id"] })
            addProperty("int_feed_like_count", likes(row["id"].asInt).size)
            addProperty("like_status", if (likes(row["id"].asInt).any { it["fk_int_user_id"] == user["id"] }) 1 else 0)
        }
    }
