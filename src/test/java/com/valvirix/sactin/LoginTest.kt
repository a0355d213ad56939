/*
 * Drives the login screens through Robolectric against the `server` that BackendTest provides.
 * `requestOtp` picks a role tab and submits a number. `verify` reads the OTP the server holds for
 * that number and types it in, changed by `otp` if one is given. `loginAs` follows the intent
 * LoginActivity starts into MainActivity. The tests cover a parent and a teacher signing in, a
 * refused staff role, running out of OTP attempts, number checks, and leaving a screen while a
 * reply is still pending. Replies arrive asynchronously, so UI changes are polled with `waitFor`
 * rather than asserted at once.
 */
package com.valvirix.sactin

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Startup.LoginActivity
import com.valvirix.sactin.Startup.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginTest : BackendTest() {

    /** Launches the app, picks the role's tab and asks for an OTP for [mobile]. */
    private fun requestOtp(tab: Int, mobile: String): LoginActivity {
        // `setup()` takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The tab index picks the role; the tests pass 0 with a parent's number, 1 with a
        // teacher's and 2 with a staff number.
        login.findViewById<TabLayout>(R.id.tabLayout).apply { selectTab(getTabAt(tab)) }
        login.findViewById<EditText>(R.id.editTextMobile).setText(mobile)
        login.findViewById<View>(R.id.button_continue).performClick()
        return login
    }

    /** Types into the OTP screen the code that [otp] gives for the number the stand-in sent it to. */
    private fun verify(login: LoginActivity, mobile: String, otp: (String) -> String = { it }) {
        // The OTP field exists only after the app has moved to the OTP screen, so it is polled for
        // before typing.
        waitFor { login.findViewById<View>(R.id.editTextOTP) != null }
        // `otpFor` must already hold a code for this number, or the `!!` throws; the default `otp`
        // types that code unchanged.
        login.findViewById<EditText>(R.id.editTextOTP).setText(otp(server.otpFor(mobile)!!))
        login.findViewById<View>(R.id.button_verify).performClick()
    }

    /** Goes back from the OTP screen at once, before a reply waiting on the main thread runs. */
    private fun back(login: LoginActivity) {
        login.onBackPressed()
        // Running the child fragment manager's pending transactions here makes the pop happen
        // before the main looper gets to a queued reply.
        login.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.executePendingTransactions()
    }

    private fun loginAs(tab: Int, mobile: String): MainActivity {
        val login = requestOtp(tab, mobile)
        verify(login, mobile)
        // `peekNextStartedActivity` leaves the intent queued, so `nextStartedActivity` can take it
        // below.
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // MainActivity is built from the very intent LoginActivity started, so it gets whatever
        // that intent carries.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    @Test
    fun parentLogsInByOtpAndChoosesAChild() {
        val login = requestOtp(0, "9000000001")
        waitFor { login.findViewById<View>(R.id.textViewLine2) != null }
        assertEquals("An Otp has been sent to your mobile number 9000000001",
            login.findViewById<TextView>(R.id.textViewLine2).text.toString())
        verify(login, "9000000001")
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        // The session kept in shared preferences must already hold the user's name and a non-empty
        // token when the next screen is started.
        val session = SharedPrefManager.getInstance(login)
        assertEquals("Anna Joseph", session.user.name)
        assertTrue(session.getToken()!!.isNotEmpty())

        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        val children = main.findViewById<TabLayout>(R.id.tabLayoutChildren)
        // The children's tabs fill in only after MainActivity has its own reply, so the count is
        // polled.
        waitFor { children.tabCount == 2 }
        assertEquals("Rahul joseph", children.getTabAt(0)!!.text)
        assertEquals("Riya joseph", children.getTabAt(1)!!.text)
    }

    @Test
    fun teacherLandsOnTheTeachersHome() {
        val main = loginAs(1, "9000000002")
        assertEquals("Mary Thomas", main.findViewById<TextView>(R.id.textViewName).text.toString())
        // A teacher's home hides the children's tabs completely, with GONE rather than INVISIBLE.
        assertEquals(View.GONE, main.findViewById<View>(R.id.tabLayoutChildren).visibility)
    }

    @Test
    fun staffCannotLogIn() {
        val login = requestOtp(2, "9000000004")
        verify(login, "9000000004")
        waitFor { ShadowToast.getTextOfLatestToast() == "Currently this user cannot login !" }
        // `nextStartedActivity` takes the queued intent; null means the refused login opened no
        // screen.
        assertNull(shadowOf(login).nextStartedActivity)

        // A fresh LoginActivity that starts nothing and still shows the number field proves the
        // refused login kept no session that would skip the login.
        val relaunch = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertNull(shadowOf(relaunch).nextStartedActivity)
        assertTrue(relaunch.findViewById<View>(R.id.editTextMobile) != null)
    }

    @Test
    fun wrongOtpCostsAnAttemptUntilNoneAreLeft() {
        val login = requestOtp(0, "9000000001")
        // Whatever code was sent, this returns a different six-digit string, so every attempt is
        // wrong.
        val wrong = { sent: String -> if (sent == "000000") "111111" else "000000" }
        verify(login, "9000000001", wrong)
        waitFor { ShadowToast.getTextOfLatestToast() == "Incorrect OTP !" }
        // The first wrong code leaves 4 attempts. The loop then sees 3, 2, 1 and 0, so five wrong
        // codes use them all up.
        assertTrue(ShadowToast.showedToast("4 attempts remaining"))
        assertNull(shadowOf(login).nextStartedActivity)

        for (left in 3 downTo 0) {
            verify(login, "9000000001", wrong)
            waitFor { ShadowToast.showedToast("$left attempts remaining") }
        }
        waitFor { login.findViewById<View>(R.id.editTextOTP) == null } // the last one goes back to the number
        assertTrue(login.findViewById<View>(R.id.editTextMobile) != null)
    }

    @Test
    fun mobileNumberIsCheckedBeforeAnOtpIsSent() {
        val empty = requestOtp(0, "")
        assertEquals("Please Enter Mobile Number", empty.findViewById<EditText>(R.id.editTextMobile).error)

        requestOtp(1, "9000000001") // a parent's number on the teacher tab
        waitFor { ShadowToast.getTextOfLatestToast() == "Mobile Number Does Not Exist !" }
    }

    @Test
    fun leavingTheLoginScreensBeforeTheirRepliesArrive() {
        // While this block holds the lock on `server`, the continue click's request gets no answer
        // until the activity has been paused, stopped and destroyed.
        val closed = Robolectric.buildActivity(LoginActivity::class.java).setup()
        synchronized(server) { // the stand-in answers once the app is closed, while the OTP is asked for
            closed.get().findViewById<EditText>(R.id.editTextMobile).setText("9000000001")
            closed.get().findViewById<View>(R.id.button_continue).performClick()
            closed.pause().stop().destroy()
        }
        // The held answer now reaches a destroyed screen; the test fails if handling it throws.
        replies()

        val login = requestOtp(0, "9000000001")
        verify(login, "9000000001")
        back(login) // while the code is checked
        replies()
        val again = requestOtp(1, "9000000002")
        verify(again, "9000000002")
        // Polls every 5 ms, for at most 10 seconds, until `otpFor` returns null, which is read as
        // the server having taken the submitted code.
        val end = System.currentTimeMillis() + 10_000 // until the stand-in has taken the code
        while (server.otpFor("9000000002") != null && System.currentTimeMillis() < end) Thread.sleep(5)
        synchronized(server) { // and answers the user's details once the screen is gone
            // A non-null token shows the verification answer was handled, so the later request for
            // the user's details is the one held while `back` removes the screen.
            waitFor { SharedPrefManager.getInstance(again).getToken() != null }
            back(again)
        }
        replies()
        // After both early exits the login activity is back on the number screen.
        assertTrue(again.findViewById<View>(R.id.editTextMobile) != null)
    }
}
