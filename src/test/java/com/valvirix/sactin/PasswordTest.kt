/*
 * Drives the sign-in and password screens through Robolectric against the backend that BackendTest
 * provides. Two private helpers fill in and submit the login form and the change-password form,
 * and each test checks the toast, field error or started screen that follows. Robolectric does not
 * open a started activity itself: the helpers and tests read the recorded intent and build the
 * next activity from it. Replies that need the server are awaited with waitFor, while checks made
 * on the device side are asserted at once.
 */
package com.valvirix.sactin

import android.view.View
import android.widget.EditText
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Settings.ChangePasswordActivity
import com.valvirix.sactin.Startup.ForgotPasswordActivity
import com.valvirix.sactin.Startup.LoginActivityOld
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.Startup.VerifictaionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PasswordTest : BackendTest() {

    /**
     * Builds a fresh login screen and submits the credentials. It returns right after the click,
     * so callers must wait for any server reply themselves.
     */
    private fun passwordLogin(username: String, password: String): LoginActivityOld {
        val login = Robolectric.buildActivity(LoginActivityOld::class.java).setup().get()
        login.findViewById<EditText>(R.id.editTextUsername).setText(username)
        login.findViewById<EditText>(R.id.editTextPassword).setText(password)
        login.findViewById<View>(R.id.button_login).performClick()
        return login
    }

    /** Opens change password from the home's menu and submits the three fields. */
    private fun changePassword(old: String, new: String, confirm: String): ChangePasswordActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_change_password)
        // The menu click only records the intent for the next screen; building
        // ChangePasswordActivity from it is what opens the screen in the test. Each call also
        // makes a new MainActivity, so repeated calls never share screen state.
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        screen.findViewById<EditText>(R.id.editTextOldPassword).setText(old)
        screen.findViewById<EditText>(R.id.editTextNewPassword).setText(new)
        screen.findViewById<EditText>(R.id.editTextConfirmPassword).setText(confirm)
        screen.findViewById<View>(R.id.buttonChangePassword).performClick()
        return screen
    }

    @Test
    fun rightPasswordOpensTheHome() {
        val login = passwordLogin("mary", "mary@1234")
        // Peeking leaves the intent in place, so the next line can still take it with
        // nextStartedActivity.
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // The login stores the signed-in user, and the test reads the name back from shared
        // preferences.
        assertEquals("Mary Thomas", SharedPrefManager.getInstance(login).user.name)
    }

    @Test
    fun wrongPasswordIsRefused() {
        val login = passwordLogin("mary", "mary@12345")
        waitFor { ShadowToast.getTextOfLatestToast() == "Username or Password may be incorrect !" }
        // No intent is recorded, so the refused login never left the screen.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun forgottenPasswordIsVerifiedByOtp() {
        val login = Robolectric.buildActivity(LoginActivityOld::class.java).setup().get()
        login.findViewById<View>(R.id.textViewForgot).performClick()
        // The "forgot" link records the intent for ForgotPasswordActivity, and the test builds it.
        // The same happens for the OTP verification screen below.
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        forgot.findViewById<View>(R.id.button_sent_otp).performClick()
        val verification = Robolectric.buildActivity(VerifictaionActivity::class.java, shadowOf(forgot).nextStartedActivity).setup().get()
        verification.findViewById<EditText>(R.id.editTextMobile).setText("9000000001")
        verification.findViewById<View>(R.id.button_continue).performClick()
        // The test passes once the OTP field appears after the mobile number is submitted. Nothing
        // else is asserted.
        waitFor { verification.findViewById<View>(R.id.editTextOTP) != null }
    }

    @Test
    fun changePasswordChecksItsFields() {
        // Needs a signed-in session before the home menu can open change password.
        signIn("9000000002", SMSUtils.TEACHER_CODE)
        // The length and match errors are set before any request is made, so they can be asserted
        // without waiting.
        val short = changePassword("mary@1234", "short", "short")
        assertEquals("Password must be atleast 8 characters", short.findViewById<EditText>(R.id.editTextNewPassword).error)
        val mismatch = changePassword("mary@1234", "newpass@99", "newpass@98")
        assertEquals("Passwords does not match", mismatch.findViewById<EditText>(R.id.editTextConfirmPassword).error)
        val wrongOld = changePassword("mary@0000", "newpass@99", "newpass@99")
        // Only the server can tell that the old password is wrong, so this error is awaited.
        waitFor { wrongOld.findViewById<EditText>(R.id.editTextOldPassword).error == "Incorrect Password" }
    }

    @Test
    fun changedPasswordWorksForTheNextLogin() {
        signIn("9000000002", SMSUtils.TEACHER_CODE)
        val screen = changePassword("mary@1234", "newpass@99", "newpass@99")
        // The screen finishing is the sign that the change was accepted.
        waitFor { screen.isFinishing }
        // The new password has to log in without any further setup.
        val login = passwordLogin("mary", "newpass@99")
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
