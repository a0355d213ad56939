/*
 * Robolectric tests that drive the fee payment, fee detail, online admission and home dashboard
 * screens against the backend fixture from BackendTest. Each test checks both the screens and the
 * rows the server tables received. Most tests sign in, open a screen through openFromHub and
 * start, then poll with waitFor until asynchronous loads land. Payment takes three hops: the fees
 * screen starts PaymentGatewayActivity for a result, the test builds that gateway from the
 * captured intent, and the gateway's recorded answer is fed back to the fees screen. Failure cases
 * either overwrite the saved token or point the base URL property at an unreachable port, then
 * call APIClient.clean() before the next request.
 */
package com.valvirix.sactin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.test.pg.secure.pgsdkv4.PGConstants
import com.test.pg.secure.pgsdkv4.PaymentGatewayActivity
import com.test.pg.secure.pgsdkv4.PaymentGatewayPaymentInitializer
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Fees.Admin.FeesDetailActivity
import com.valvirix.sactin.Fees.FeesActivity
import com.valvirix.sactin.Fees.PayFeesFragment
import com.valvirix.sactin.Fees.VendorResultModel
import com.valvirix.sactin.OnlineAdmission.StudentRegistrationActivity
import com.valvirix.sactin.Startup.MainActivity
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every test here shares the server fixture and helpers from BackendTest; the private helpers
 * below chain sign-in, opening a screen and waiting for its data.
 */
class OfficeTest : BackendTest() {

    /**
     * Signs in before building, so MainActivity already finds the session when setup() takes it
     * through create, start and resume.
     */
    private fun hub(mobile: String, role: Int): MainActivity {
        signIn(mobile, role)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** What [from] started for a result that [match]es (the hub's own start is among those recorded). */
    private fun startedForResult(from: Activity, match: (Intent) -> Boolean): ShadowActivity.IntentForResult {
        // Each read of nextStartedActivityForResult takes one recorded start off the queue, so
        // starts that fail the match are dropped and polling moves on until one matches.
        var started: ShadowActivity.IntentForResult? = null
        waitFor { started = shadowOf(from).nextStartedActivityForResult?.takeIf { match(it.intent) }; started != null }
        // The !! holds because the polled condition only turns true once started has been set.
        return started!!
    }

    /**
     * An id absent from the current layout makes findViewById return null, and the text read then
     * throws.
     */
    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** Rahul's fees, loaded into the review screen. */
    private fun rahulsFees(): FeesActivity {
        // The trailing 0 here, against 1 in aChildWithNothingDueHasNothingToPay, picks which fee
        // entry the hub opens.
        val fees = start(openFromHub("9000000001", 3, "Fees", 0), FeesActivity::class.java)
        // The pay button only exists once the review fragment has inflated, so its presence marks
        // the fee data as loaded.
        waitFor { fees.findViewById<View>(R.id.buttonPay) != null }
        return fees
    }

    /** Pays with the city and pincode filled in, lets the gateway answer, and hands its answer back as Android would. */
    private fun pay(fees: FeesActivity) {
        // Only city and pincode are typed in: the other four payer fields come prefilled, as the
        // first test asserts, and the checks in thePayersDetailsAreCheckedInTheirOrder refuse
        // payment while any field is empty.
        fees.findViewById<EditText>(R.id.editTextCity).setText("Perumbavoor")
        fees.findViewById<EditText>(R.id.editTextPincode).setText("683545")
        fees.findViewById<View>(R.id.buttonPay).performClick()
        val started = startedForResult(fees) { it.component?.className == PaymentGatewayActivity::class.java.name }
        // receiveResult below answers under the request code bound to this intent, so asserting it
        // ties the gateway's answer to the code the fees screen asked with.
        assertEquals(PGConstants.REQUEST_CODE, started.requestCode)
        // Building the gateway with the captured intent runs it as the system would; its shadow
        // then holds whatever result code and intent it set.
        val gateway = shadowOf(Robolectric.buildActivity(PaymentGatewayActivity::class.java, started.intent).setup().get())
        // Delivers that answer to the fees screen's activity result handling, as happens after a
        // real gateway finishes.
        shadowOf(fees).receiveResult(started.intent, gateway.resultCode, gateway.resultIntent)
    }

    @Test
    fun parentPaysAChildsFeesAndTheGatewayAnswersUnpaid() {
        val fees = rahulsFees()
        assertEquals("Review & Pay", fees.findViewById<Toolbar>(R.id.toolbarLayout).title)
        // 5950.0 is the sum of the four listed fees: 4500 + 900 + 250 + 300.
        assertEquals("₹ 5950.0", text(fees, R.id.textViewTotalAmount))
        assertEquals("Tuition : 4500.0\nBus fare : 900.0\nExam : 250.0\nLibrary : 300.0", text(fees, R.id.textViewDescription))
        assertEquals(listOf("Joseph", "anna@example.com", "9000000001", "Kuruppampady"),
            listOf(R.id.editTextName, R.id.editTextEmail, R.id.editTextMobileNumber, R.id.editTextAddress).map { text(fees, it) })
        // the gateway's split: a vendor's fees summed, fees without a vendor left out
        val screen = (fees.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as PayFeesFragment
        // Worked through: SCH01's 4800.0 can only be tuition 4500 plus library 300, and BUS01's
        // 900.0 is the bus fare. The 250 exam fee has no vendor, so the split adds up to 5700, not
        // the 5950 total.
        assertEquals(listOf(VendorResultModel("SCH01", 4800.0), VendorResultModel("BUS01", 900.0)), screen.getSpitData().vendors)

        pay(fees)
        // The order row is written before the gateway runs and carries the payer name from the
        // form.
        assertEquals("Joseph", server.table("fee_orders")[0].asJsonObject["name"].asString)
        // With no payment primed, the gateway answers with a failure, which the fees screen
        // reports as a toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "Transaction Failed !" }
        // The transaction view only appears on success, so its absence shows the screen never
        // switched.
        assertTrue(fees.findViewById<View>(R.id.textViewTransactionID) == null)
    }

    @Test
    fun aPaymentThatGoesThroughShowsItsTransaction() {
        val fees = rahulsFees()
        // Primes the gateway's next payment to succeed with this ID, which the success screen must
        // then show verbatim.
        PaymentGatewayPaymentInitializer.payNextWith("TXN1001")
        pay(fees)
        // Polls for the success layout, since the gateway's answer is handled asynchronously.
        waitFor { fees.findViewById<View>(R.id.textViewTransactionID) != null }
        assertEquals("Transaction successful", text(fees, R.id.textViewSuccess))
        assertEquals("Transaction ID: TXN1001", text(fees, R.id.textViewTransactionID))
    }

    @Test
    fun thePayersDetailsAreCheckedInTheirOrder() {
        val fees = rahulsFees()
        val fields = listOf(R.id.editTextName to "Please Enter Name", R.id.editTextEmail to "Please Enter Email ID",
            R.id.editTextMobileNumber to "Please Enter Mobile Number", R.id.editTextAddress to "Please Enter Address",
            R.id.editTextCity to "Please Enter Your City", R.id.editTextPincode to "Please Enter Pincode")
        // All six fields are cleared first, so each click below stops at exactly one field.
        for ((id, _) in fields) fees.findViewById<EditText>(id).setText("")
        // Trace: the first click flags the name, which is then set to "x"; the second click flags
        // the email, and so on down to the pincode. Each refusal must leave the pay button
        // enabled.
        for ((id, error) in fields) {
            fees.findViewById<View>(R.id.buttonPay).performClick()
            assertEquals(error, fees.findViewById<EditText>(id).error)
            assertTrue(fees.findViewById<View>(R.id.buttonPay).isEnabled)
            fees.findViewById<EditText>(id).setText("x")
        }
        // No click follows the last fill, and every refused click must have sent nothing, so no
        // order exists.
        assertEquals(0, server.table("fee_orders").size())
    }

    @Test
    fun aChildWithNothingDueHasNothingToPay() {
        // Entry 1 has nothing due, so the fees screen toasts and closes itself instead of showing
        // a pay button.
        val fees = start(openFromHub("9000000001", 3, "Fees", 1), FeesActivity::class.java)
        waitFor { fees.isFinishing }
        assertEquals("No fees due", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun thePrincipalOpensFeeDetails() {
        val detail = start(openFromHub("9000000003", 2, "Fee Details"), FeesDetailActivity::class.java)
        // The screen's content root holds a TextView as its first child, carrying the heading.
        assertEquals("Fee Details", (detail.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)
    }

    /**
     * The file holds plain text, not image data, so the upload can be matched by its content in
     * the files table.
     */
    private fun image(name: String, content: String): Uri = Uri.fromFile(File.createTempFile(name, ".jpg").apply { writeText(content) })

    /** Picks [uri] in the gallery that [view] opens. */
    private fun pick(form: StudentRegistrationActivity, view: Int, uri: Uri) {
        // The click should open a gallery picker, which is answered with RESULT_OK and the file's
        // Uri as data, the shape a gallery result takes.
        form.findViewById<View>(view).performClick()
        val started = startedForResult(form) { it.action == Intent.ACTION_PICK }
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun admissionForm(): StudentRegistrationActivity {
        val form = start(openFromHub("9000000001", 3, "Online Admission"), StudentRegistrationActivity::class.java)
        // Three categories in the spinner mark the lookup lists as loaded; selecting earlier would
        // have nothing to select.
        waitFor { form.findViewById<Spinner>(R.id.spinner_category).adapter?.count == 3 }
        return form
    }

    @Test
    fun parentAppliesForAdmission() {
        val form = admissionForm()
        form.findViewById<EditText>(R.id.editTextName).setText("kiran joseph")
        form.findViewById<EditText>(R.id.editTextDate).setText("4-5-2019")
        form.findViewById<EditText>(R.id.editTextFatherName).setText("Joseph")
        form.findViewById<RadioGroup>(R.id.radioGroupGender).check(R.id.radioButtonFemale)
        form.findViewById<RadioGroup>(R.id.radioGroupGuardian).check(R.id.radioButtonFather)
        form.findViewById<RadioGroup>(R.id.radioGroupMinority).check(R.id.radioButtonNo)
        form.findViewById<Spinner>(R.id.spinner_group).setSelection(2)
        form.findViewById<Spinner>(R.id.spinner_class).setSelection(2)
        form.findViewById<Spinner>(R.id.spinner_category).setSelection(2)
        pick(form, R.id.imageViewStudent, image("photo", "kiran's photo"))
        pick(form, R.id.imageViewMother, image("mother", "mother's photo"))
        pick(form, R.id.imageViewCertificate, image("certificate", "transfer certificate"))
        form.findViewById<View>(R.id.btnSubmit).performClick()

        // The confirmation dialog only shows after the server has taken the application, so its
        // rows can be read once this wait passes.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val application = server.table("admissions")[0].asJsonObject
        // Each posted field is read back by key and compared as a string, in the order the two
        // lists pair them.
        assertEquals(listOf("kiran joseph", "4-5-2019", "F", "O+", "2", "2", "0", "Father", "Joseph"),
            listOf("name", "dob", "gender", "blood_group", "class_id", "category_id", "guardian_type", "relation", "father_name").map { application[it].asString })
        // Maps each stored upload path to its content, so each photo slot can be checked to point
        // at the file picked for it; swapped uploads would fail.
        val files = server.table("files").map { it.asJsonObject }.associate { it["path"].asString to it["content"].asString }
        assertEquals("kiran's photo", files[application["photo"].asString])
        assertEquals("transfer certificate", files[application["certificate"].asString])
        assertEquals("mother's photo", files[application["mother_photo"].asString])

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("We will contact for further processing", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button must close the form.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { form.isFinishing }
    }

    @Test
    fun anApplicationWithoutNameClassOrCategoryIsRefused() {
        val form = admissionForm()
        val submit = form.findViewById<View>(R.id.btnSubmit)
        // Checks run name, then class, then category: the name complaint sits on the field, while
        // the two spinner complaints come as toasts.
        submit.performClick()
        assertEquals("Please enter name", form.findViewById<EditText>(R.id.editTextName).error)
        form.findViewById<EditText>(R.id.editTextName).setText("kiran joseph")
        submit.performClick()
        assertEquals("please select class", ShadowToast.getTextOfLatestToast())
        // Position 1 is enough to pass the class check, so position 0 counts as no choice.
        form.findViewById<Spinner>(R.id.spinner_class).setSelection(1)
        submit.performClick()
        assertEquals("please select category", ShadowToast.getTextOfLatestToast())
        // Each refusal happens before any request, so nothing is stored.
        assertEquals(0, server.table("admissions").size())
    }

    /** Fills in what the school must have: a name, a class and a category. */
    private fun fillIn(form: StudentRegistrationActivity) {
        form.findViewById<EditText>(R.id.editTextName).setText("kiran joseph")
        // Position 1 is the first entry that passes the class and category checks.
        form.findViewById<Spinner>(R.id.spinner_class).setSelection(1)
        form.findViewById<Spinner>(R.id.spinner_category).setSelection(1)
    }

    @Test
    fun anApplicationThatFailsIsToldAndCanBeSentAgain() {
        val form = admissionForm()
        fillIn(form)
        SharedPrefManager.getInstance(form).saveToken("expired") // the server refuses it
        form.findViewById<View>(R.id.btnSubmit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Failed ! Please Try Again Later" }
        // The progress bar must be hidden after a failure, so the form can be tried again.
        assertEquals(View.GONE, form.findViewById<View>(R.id.progressBar).visibility)

        // The test expects nothing to answer at port 9 on loopback; clean() follows so that the
        // next submit runs against this address, which the expected network message relies on.
        System.setProperty("sactin.base_url", "http://127.0.0.1:9") // and then cannot be reached
        APIClient.clean()
        form.findViewById<View>(R.id.btnSubmit).performClick()
        // An unreachable server gives the network message rather than the refusal toast.
        waitFor { ShadowToast.getTextOfLatestToast() == form.getString(R.string.no_network_message) }
        assertEquals(View.GONE, form.findViewById<View>(R.id.progressBar).visibility)
        // Neither attempt stored an application.
        assertEquals(0, server.table("admissions").size())
    }

    @Test
    fun aFormWhoseClassesCannotBeHadAsksForAClass() {
        // Building the intent signs in, so the expired token written next replaces the fresh one
        // before the form loads its classes.
        val intent = openFromHub("9000000001", 3, "Online Admission")
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).saveToken("expired") // the class list is refused
        val refused = start(intent, StudentRegistrationActivity::class.java)
        // A class spinner with a single entry holds only the no-choice position, because the class
        // list was refused.
        waitFor { refused.findViewById<Spinner>(R.id.spinner_class).adapter?.count == 1 }
        refused.findViewById<EditText>(R.id.editTextName).setText("kiran joseph")
        refused.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("please select class", ShadowToast.getTextOfLatestToast())

        System.setProperty("sactin.base_url", "http://127.0.0.1:9") // or cannot be reached
        APIClient.clean()
        // The same intent opens a second form; with no class list from the server, its spinner
        // still offers no real class.
        val unreached = start(intent, StudentRegistrationActivity::class.java)
        unreached.findViewById<EditText>(R.id.editTextName).setText("kiran joseph")
        unreached.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("please select class", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingThePaymentBeforeTheOrderArrives() {
        // Built through the controller, not start, so the test can drive the lifecycle down to
        // destroy.
        val fees = Robolectric.buildActivity(FeesActivity::class.java, openFromHub("9000000001", 3, "Fees", 0)).setup()
        waitFor { fees.get().findViewById<View>(R.id.buttonPay) != null }
        fees.get().findViewById<EditText>(R.id.editTextCity).setText("Perumbavoor")
        fees.get().findViewById<EditText>(R.id.editTextPincode).setText("683545")
        synchronized(server) { // the stand-in answers once the screen is gone
            // The click sends the order request while the lock on server is held, and the screen
            // is destroyed before the lock is released.
            fees.get().findViewById<View>(R.id.buttonPay).performClick()
            fees.pause().stop().destroy()
        }
        // The OkHttp client behind the Retrofit instance is read to see when its calls end.
        val http = APIClient.getInstance()!!.getClient(RuntimeEnvironment.getApplication()).callFactory() as OkHttpClient
        // No running calls means the order's response arrived after the screen was destroyed.
        waitFor { http.dispatcher().runningCallsCount() == 0 }
        // Runs any callback the response posted to the main thread, which must not fail on the
        // destroyed screen.
        shadowOf(getMainLooper()).idle()
        // The order still reached the server exactly once.
        assertEquals(1, server.table("fee_orders").size())
    }

    /**
     * These dialogs use a custom layout with textViewTitle and textViewMessage, and the close
     * button must dismiss them.
     */
    private fun dialogShows(title: String, message: String) {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(title, dialog.findViewById<TextView>(R.id.textViewTitle).text.toString())
        assertEquals(message, dialog.findViewById<TextView>(R.id.textViewMessage).text.toString())
        dialog.findViewById<View>(R.id.buttonClose).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun principalsHomeShowsTodaysAttendanceAndBirthdays() {
        signIn("9000000002", 2) // Mary marks V A: rahul present, arun absent
        // One Date feeds both the attendance date and the birthday, so both fall on the day the
        // test runs.
        val today = Date()
        // Called straight through the API client and run synchronously with execute(), so the
        // marks exist before the principal's home loads.
        APIClient.getInstance()!!.getClient(RuntimeEnvironment.getApplication()).create(APIInterface::class.java)
            .createAttendance(SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(today), false, false,
                mapOf("student[11][type]" to "1", "student[11][remarks]" to "", "student[13][type]" to "2", "student[13][remarks]" to ""))
            .execute()
        // Digits in a SimpleDateFormat pattern are copied as they stand, so this gives a fixed
        // year with today's month and day. Student 13's birthday is then today, whatever date the
        // test runs.
        server.students.first { it["id"].asInt == 13 }.addProperty("dob", SimpleDateFormat("2014-MM-dd", Locale.ENGLISH).format(today))

        // Signing in again as the principal replaces the previous session.
        val home = hub("9000000003", 2)
        val cards = home.findViewById<RecyclerView>(R.id.recyclerViewDashboard)
        waitFor { cards.childCount == 2 }
        // Each card reads title, present and absent: the students card shows one each from the
        // marks above, and no teacher was marked.
        assertEquals(listOf("Students 1 1", "Teachers 0 0"), (0..1).map { cards.getChildAt(it) }.map { card ->
            listOf(R.id.textViewTitle, R.id.textViewPresentCount, R.id.textViewAbsentCount).joinToString(" ") { card.findViewById<TextView>(it).text }
        })
        val birthdays = home.findViewById<RecyclerView>(R.id.recyclerViewBirthdays)
        waitFor { birthdays.childCount == 1 }
        // The birthday list holds only the student whose date of birth was set to today.
        assertEquals("Arun varghese", birthdays.getChildAt(0).findViewById<TextView>(R.id.textViewName).text)

        cards.getChildAt(0).performClick()
        // The total of 3 is more than 1 + 1, so a student with no mark still counts in the total.
        dialogShows("Students", "Present: 1\nAbsent: 1\nTotal: 3")
        birthdays.getChildAt(0).performClick()
        // The birthday dialog's title is the greeting with the name, and its message carries the
        // student's class.
        dialogShows("Happy Birthday Arun varghese", "V A")
        home.findViewById<View>(R.id.buttonNotice).performClick()
        // The notice button shows the notice's title and date in the same dialog layout.
        dialogShows("Parents' meeting on Saturday", "02/06/2025")
    }

    @Test
    fun onlyThePrincipalsHomeHasTheDashboard() {
        val home = hub("9000000002", 2)
        // The teacher's home leaves the dashboard container with no children.
        assertEquals(0, home.findViewById<ViewGroup>(R.id.layoutDashboard).childCount)
    }
}
