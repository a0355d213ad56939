/*
 * Publishes the logged-in user, built from shared preferences, as a presence record under a users
 * node in Firebase Realtime Database. onCreate builds mSender and calls addUser, which writes the
 * record and registers an onDisconnect write with the online flag cleared. onResume and onPause
 * then set only the _online child to true or false.
 */
package com.valvirix.sactin.Startup

import android.os.Bundle
import android.util.Log
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.Chat.UserDetailsModel
import com.valvirix.sactin.Common.SharedPrefManager
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

abstract class BaseActivity : AppCompatActivity() {

    var database: FirebaseDatabase? = null
    lateinit var mSender: UserDetailsModel
    private var reference: DatabaseReference? = null

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        database = FirebaseDatabase.getInstance()
        val user = SharedPrefManager.getInstance(this@BaseActivity).user
        mSender = UserDetailsModel(
            user.id,
            user.role,
            user.designation,
            user.name.toString(),
            user.photo.toString(),
            true
        )
        // Must follow the mSender assignment, since addUser reads its user_id.
        addUser()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        Log.d("hhh", "resume")
        mSender.set_online(true)
        // reference stays null until addUser has run.
        if (reference != null)
            reference!!.child(mSender.user_id.toString()).child("_online").setValue(true)
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        Log.d("hhh", "pause")
        mSender.set_online(false)
        if (reference != null)
            reference!!.child(mSender.user_id.toString()).child("_online").setValue(false)
    }

    fun addUser() {
        reference = database!!.getReference("stthomaskuruppampady12df56").child("users")
        reference!!.child(mSender.user_id.toString()).setValue(mSender)
        // Cleared after the live write, so the record stored by onDisconnect shows the user
        // offline.
        mSender.set_online(false)
        reference!!.child(mSender.user_id.toString()).onDisconnect().setValue(mSender)
    }
}
