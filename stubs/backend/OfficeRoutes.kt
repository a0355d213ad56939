// The backend stand-in's school-office routes (see SchoolServer.kt): a child's fees due, payment orders, the classes and
// categories to apply for, admission applications (with their photos kept as files), and the principal's dashboard:
// today's attendance counted from the store's attendance records, and today's birthdays of the students.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val APPLICATION_FIELDS = listOf("name", "dob", "category_id", "guardian_type", "status", "blood_group", "religion", "class_id",
    "caste", "aadhar", "mobile", "gender", "height", "weight", "temporary_address", "description", "income", "permanent_address",
    "father_name", "father_occupation", "father_mobile", "mother_name", "mother_occupation", "mother_mobile", "guardian_name",
    "guardian_occupation", "guardian_email", "guardian_mobile", "relation", "guardian_address", "previous_school", "tc_number", "tc_date")

fun SchoolServer.officeRoutes(call: SchoolServer.Call): MockResponse? {
    if (call.route !in listOf("GET /api/fees", "POST /api/fees/orders", "GET /api/admission/classes", "POST /api/admissions",
            "GET /api/principal/dashboard")) return null
    val user = call.session ?: return unauthorized()
    return when (call.route) {
        "GET /api/fees" -> {
            val student = students.firstOrNull { it["id"].asString == call.field("student_id") } ?: return reply(404, "message" to "Not found")
            val parent = users.firstOrNull { it["id"] == student["parent_id"] }
            data(table("fees").map { it.asJsonObject }.filter { it["student_id"] == student["id"] && it["int_fee_paid_status"].asInt != 1 }.map {
                it.deepCopy().apply { // the payer's details come from the student's record and the parent's account
                    add("vchr_student_name", student["student_name"])
                    add("vchr_father_name", student["father_name"])
                    add("vchr_father_mobile", student["guardian_mobile"])
                    add("vchr_permanent_address", student["permanent_address"])
                    add("vchr_email", parent?.get("email"))
                }
            })
        }
        "POST /api/fees/orders" -> {
            val orders = table("fee_orders")
            val id = nextId(orders)
            orders.add(JsonObject().apply {
                addProperty("id", id)
                addProperty("order_id", "ORD%06d".format(id))
                addProperty("name", call.field("name"))
                addProperty("description", call.field("description"))
                add("user_id", user["id"])
                addProperty("created_at", now())
            })
            reply(200, "status" to "success", "orderID" to "ORD%06d".format(id))
        }
        "GET /api/admission/classes" -> reply(200, "classes" to table("classes"), "categories" to table("student_categories"))
        "POST /api/admissions" -> {
            val applications = table("admissions")
            val application = JsonObject().apply { addProperty("id", nextId(applications)) }
            // the app sends its text parts as JSON (Retrofit's Gson converter)
            for (name in APPLICATION_FIELDS) application.addProperty(name, Gson().fromJson(call.field(name), String::class.java))
            for ((part, bytes) in call.files) {
                val path = "admissions/${application["id"]}/$part"
                table("files").add(JsonObject().apply {
                    addProperty("path", path)
                    addProperty("content", String(bytes, Charsets.ISO_8859_1))
                })
                application.addProperty(part, path)
            }
            applications.add(application)
            reply(200, "message" to "Application submitted")
        }
        else -> {
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date())
            val birthdays = students.filter { it["dob"]?.asString?.substring(4) == today.substring(4) }.map {
                JsonObject().apply {
                    add("studname", it["student_name"])
                    add("classname", it["class_name"])
                    add("divname", it["division_name"])
                    add("photo", it["photo"])
                }
            }
            val teachers = users.filter { it["role"].asInt == 2 }
            reply(200, "data" to listOf(card("Students", students, "fk_int_student_id", today), card("Teachers", teachers, "fk_int_user_id", today)),
                "birthdays" to birthdays)
        }
    }
}

/** Today's attendance of [people], whose records carry their id under [key]: absent is type "A", a holiday ("H") counts neither way. */
private fun SchoolServer.card(title: String, people: List<JsonObject>, key: String, today: String): Map<String, Any> {
    val codes = table("attendance").map { it.asJsonObject }
        .filter { record -> record["date_attendance_date"].asString == today && people.any { it["id"] == record[key] } }
        .map { record -> table("attendance_types").map { it.asJsonObject }.first { it["id"] == record["fk_int_attendence_type_id"] }["vchr_attendance_type_code"].asString }
    return mapOf("title" to title, "total" to people.size, "absent_total" to codes.count { it == "A" },
        "present_total" to codes.count { it != "A" && it != "H" })
}
