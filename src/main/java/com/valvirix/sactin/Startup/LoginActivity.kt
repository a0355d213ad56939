/*
 * Entry screen that skips login for a saved session: a logged-in teacher or parent goes straight
 * to MainActivity, and anyone else gets the login navigation graph hosted in fragment_container.
 */
package com.valvirix.sactin.Startup

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

open class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = SharedPrefManager.getInstance(this)
        if (session.isLoggedIn && session.user.role in listOf(SMSUtils.TEACHER_CODE, SMSUtils.PARENT_CODE)) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            // Returning here keeps the login layout from being inflated for an activity that is
            // already finishing.
            return
        }

        setContentView(R.layout.activity_login)

        val loginFragment = NavHostFragment.create(R.navigation.login_navigation, null)

        // Making the host fragment primary lets it take back presses for its graph.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, loginFragment)
            .setPrimaryNavigationFragment(loginFragment)
            .commit()
    }

}
