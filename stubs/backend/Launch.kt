// The start command (README): starts the backend stand-in, then the app under Robolectric, its
// host here, from the launcher activity as Android would, and prints what the screen shows.
package stubs.backend

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun launch() {
        val server = SchoolServer()
        System.setProperty("sactin.base_url", server.start())
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.valvirix.sactin.firebaseinitprovider")
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className)
            .asSubclass(android.app.Activity::class.java), launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("== ${activity.javaClass.simpleName} (backend stand-in at ${System.getProperty("sactin.base_url")})")
        show(activity.window.decorView)
        println("== accounts of the stand-in (OTPs are read from it): " +
            server.users.joinToString { "${it["name"].asString}: role ${it["role"]}, mobile ${it["number"].asString}" })
        server.stop()
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        when {
            view is EditText -> println("[${view.text.ifEmpty { view.hint ?: "" }}]")
            view is TextView && view.text.isNotEmpty() -> println(view.text)
            view is ViewGroup -> for (i in 0 until view.childCount) show(view.getChildAt(i))
        }
    }
}
