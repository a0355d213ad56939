package com.valvirix.sactin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Startup.MainActivity
import com.google.android.material.tabs.TabLayout
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.provider.FirebaseInitProvider
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket
import java.time.Duration
import stubs.backend.SchoolServer

/** Starts the backend stand-in for each test, with the app's process-wide state new. */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTest {
    lateinit var server: SchoolServer

    @Before
    fun startBackend() {
        // Clears the app's and Firebase's singletons, so no session or database kept from an
        // earlier test's application carries over.
        for ((owner, field) in listOf(SharedPrefManager::class.java to "mInstance", FirebaseDatabase::class.java to "instance"))
            owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        server = SchoolServer()
        val base = server.start()
        // Set before APIClient.clean(), so the clients are rebuilt for this test's port.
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
            // Network replies arrive on other threads in real time, so the loop both advances the
            // looper clock and sleeps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Signs in by OTP through the app's API and session store, as OtpVerifyFragment does. */
    fun signIn(mobile: String, role: Int): SharedPrefManager {
        val api = APIClient.getInstance()!!.authClient!!.create(APIInterface::class.java)
        val otp = api.requestOTP(mobile, role).execute().body()!!
        // The code is read from the server's record of the OTP it sent to [mobile].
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
        // A parent's hub has one tab for each child. Both must be present before tab [child] is
        // selected.
        if (role == SMSUtils.PARENT_CODE) main.findViewById<TabLayout>(R.id.tabLayoutChildren).apply { waitFor { tabCount == 2 }; selectTab(getTabAt(child)) }
        val entries = main.findViewById<ListView>(R.id.listViewEntries)
        // first() throws if no entry reads [title].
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

    /** The app's calls to the stand-in in flight: those of its login, session and caching clients. */
    fun calls(): List<Dispatcher> = APIClient.getInstance()!!.let { api -> val app = RuntimeEnvironment.getApplication()
        // Only the dispatchers of these three clients are watched. Calls made through any other
        // client are not counted.
        listOf(api.authClient!!, api.getClient(app), api.getCacheClient(app)!!) }.map { (it.callFactory() as OkHttpClient).dispatcher() }

    /** Waits until the calls in flight have their replies (the stand-in holds them while a test holds it), and runs their callbacks. */
    fun replies() {
        waitFor { calls().all { it.runningCallsCount() == 0 } }
        frames()
    }

    /** Runs [leave] with the app's requests answered only after it: by the stand-in, or, if [lost], by their connection dropping. */
    fun answeredAfter(lost: Boolean, leave: () -> Unit) {
        val live = System.getProperty("sactin.base_url")!!
        // Port 0 takes any free port. The socket accepts connections but never reads or replies,
        // and closing it at the end of use drops them.
        ServerSocket(0).use { nowhere -> // takes connections and answers nothing
            if (lost) {
                System.setProperty("sactin.base_url", "http://127.0.0.1:${nowhere.localPort}")
                APIClient.clean()
            }
            // While [leave] holds the server's lock, the server keeps its replies.
            synchronized(server) { leave() }
        }
        System.setProperty("sactin.base_url", live)
        APIClient.clean()
        // Gives the delayed replies about 300 ms to arrive and run their callbacks.
        repeat(30) { Thread.sleep(10); frames() }
    }

    /** Runs [step] with the stand-in out of the app's reach (its clients made anew), then in reach again. */
    fun offline(step: () -> Unit) {
        val live = System.getProperty("sactin.base_url")!!
        System.setProperty("sactin.base_url", "http://127.0.0.1:9")
        // Clients must be rebuilt each time the base URL changes, or they keep the old one.
        APIClient.clean()
        step()
        System.setProperty("sactin.base_url", live)
        APIClient.clean()
    }

    /** What [recycler]'s adapter reports from now on: the rows inserted, removed or changed. */
    fun reports(recycler: RecyclerView) = ArrayList<String>().also { log ->
        recycler.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { log += "inserted $positionStart+$itemCount" }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { log += "removed $positionStart+$itemCount" }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { log += "changed $positionStart+$itemCount" }
        })
    }

    /** Pulls [view]'s SwipeRefreshLayout down. */
    fun pullToRefresh(view: View) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(view.findViewById(R.id.swipeRefreshLayout)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** FileProvider keeps the roots it found first, but each test has new files dirs. */
    @Before
    fun forgetFileRoots() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

/** The rows that [adapter]'s notifications have told its list of, counted as RecyclerView counts them. */
class Told(private val adapter: RecyclerView.Adapter<*>) : RecyclerView.AdapterDataObserver() {
    /**
     * Starts from the adapter's count at the time it is registered.
     */
    var rows = adapter.itemCount

    init {
        adapter.registerAdapterDataObserver(this)
    }

    override fun onChanged() {
        // A whole-list notification resets the count to whatever the adapter holds now.
        rows = adapter.itemCount
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        // For example, with three rows, inserting two gives five. Range changes and moves leave
        // the count as it is.
        rows += itemCount
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
        rows -= itemCount
    }
}
