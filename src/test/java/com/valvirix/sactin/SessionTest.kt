/*
 * Checks the signed-in session across screens, each test first calling signIn, whose returned
 * object exposes isLoggedIn and getToken. Launching LoginActivity while signed in must start
 * MainActivity and finish itself. The logout menu item on MainActivity must start LoginActivity
 * and leave the session logged out with no token. MainActivity must set the user's _online field
 * in the Realtime Database to true once it is set up, and back to false on pause.
 */
package com.valvirix.sactin

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Startup.LoginActivity
import com.valvirix.sactin.Startup.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SessionTest : BackendTest() {

    @Test
    fun relaunchWhileLoggedInGoesHome() {
        signIn("9000000001", SMSUtils.PARENT_CODE)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun logoutEndsTheSession() {
        val session = signIn("9000000001", SMSUtils.PARENT_CODE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_logout)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(session.isLoggedIn)
        assertNull(session.getToken())
    }

    @Test
    fun homeMarksTheUserOnlineWhileItIsShown() {
        signIn("9000000002", SMSUtils.TEACHER_CODE)
        var user: Map<*, *>? = null
        // The listener is attached before MainActivity is built, so each value written at setup
        // and at pause lands in user, which the asserts then read at once without waiting.
        FirebaseDatabase.getInstance().getReference("stthomaskuruppampady12df56").child("users/2")
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    user = snapshot.getValue(Map::class.java)
                }

                override fun onCancelled(error: DatabaseError) {}
            })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("Mary Thomas", user!!["user_name"])
        assertEquals(true, user!!["_online"])
        main.pause()
        assertEquals(false, user!!["_online"])
    }
}
