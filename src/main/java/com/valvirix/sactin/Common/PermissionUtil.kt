package com.valvirix.sactin.Common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtil {

    /** the camera and storage, which the attachment buttons check together: one asks for both, so one answer opens them */
    private val attachment = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** true when [permission] is granted; false without a context. A missing one is asked for when the context is an Activity. */
    fun hasPermission(context: Context?, permission: String): Boolean {
        val granted = context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        if (!granted && context is Activity)
            ActivityCompat.requestPermissions(context, if (permission in attachment) attachment else arrayOf(permission), 0)
        return granted
    }
}
