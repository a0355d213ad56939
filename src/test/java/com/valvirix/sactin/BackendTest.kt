package com.valvirix.sactin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.ListView
import androidx.core.content.FileProvider
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Startup.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import stubs.backend.SchoolServer

/** Starts the backend stand-in for each test, with the app's process-wide state new. */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTest {
    lateinit var server: SchoolServer

    @Before
    fun startBackend() {
        for ((owner, field) in listOf(SharedPrefManager::class.java to "mInstance", FirebaseDatabase::class.java to "instance"))
            owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        server = SchoolServer()
        val base = server.start()
        System.setProperty("sactin.base_url", base)
        // the streaming server's addresses, which BuildConfig names, at this machine
        System.setProperty("sactin.streaming_url", base)
        System.setProperty("sactin.rtmp_url", "rtmp://127.0.0.1/LiveApp/")
        System.setProperty("sactin.webrtc_url", base.replace("http", "ws") + "/LiveApp/websocket")
        APIClient.clean()
        // what Android does at the process's start: the manifest's providers are created
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.valvirix.sactin.firebaseinitprovider")
    }

    @After
    fun stopBackend() = server.stop()

    /** Runs the main looper, its clock and frames with it, until [done] holds (Retrofit calls back on it), for at most ten seconds. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Signs in by OTP through the app's API and session store, as OtpVerifyFragment does. */
    fun signIn(mobile: String, role: Int): SharedPrefManager {
        val api = APIClient.getInstance()!!.authClient!!.create(APIInterface::class.java)
        val otp = api.requestOTP(mobile, role).execute().body()!!
        val token = api.verifyOTP(server.otpFor(mobile)!!, otp.accessKey, otp.userId, "aaa").execute().body()!!.access_token
        val session = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication())
        session.saveToken(token)
        session.userLogin(api.user_details("Bearer $token").execute().body()!!)
        return session
    }

    /** Signs in and taps the hub's entry [title] (a parent's for the child of tab [child]); the intent it starts. */
    fun openFromHub(mobile: String, role: Int, title: String, child: Int = 0): Intent {
        signIn(mobile, role)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (role == SMSUtils.PARENT_CODE) main.findViewById<TabLayout>(R.id.tabLayoutChildren).apply { waitFor { tabCount == 2 }; selectTab(getTabAt(child)) }
        val entries = main.findViewById<ListView>(R.id.listViewEntries)
        entries.performItemClick(null, (0 until entries.count).first { entries.adapter.getItem(it) == title }, 0)
        return shadowOf(main).nextStartedActivity
    }

    /** Builds the screen that [intent] starts, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** Builds the screen that [intent] starts, which must be [screen], as Android would. */
    fun <T : Activity> start(intent: Intent, screen: Class<T>): T {
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** FileProvider keeps the roots it found first, but each test has new files dirs. */
    @Before
    fun forgetFileRoots() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}
