package com.valvirix.sactin.Startup

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.valvirix.sactin.R

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        val loginFragment = NavHostFragment.create(R.navigation.login_navigation, null)

        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, loginFragment)
            .setPrimaryNavigationFragment(loginFragment)
            .commit()
    }

}
