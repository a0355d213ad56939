/*
 * Reuses the teacher's class list but keeps only classes whose end time has passed, and titles the
 * screen to match. Rows are built with the old-class adapter; tapping opens a class, and deleting
 * one reloads the list.
 */
package com.valvirix.sactin.eLearn.teacher

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The classes that are over (their end time passed), newest first: a tap opens one, the more button deletes one. */
class OnlineClassListOldTeacherActivity : OnlineClassListTeacherActivity() {
    /**
     * Fixed when the activity is constructed, so a class that ends while this screen stays open
     * only appears in a new instance.
     */
    private val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Previous Classes"
    }

    /**
     * This is a string comparison, which orders times correctly only when online_class_etime uses
     * the same zero-padded yyyy-MM-dd HH:mm:ss form. A class with no end time is never shown.
     */
    override fun isShown(item: OnlineClassModel) = !item.online_class_etime.isNullOrEmpty() && item.online_class_etime!! < now

    override fun adapter(classes: List<OnlineClassModel>): RecyclerView.Adapter<*> =
        OnlineClassesTeacherOldAdapter(classes, object : OnListClickListener {
            override fun onListClick(item: OnlineClassModel) = open(this@OnlineClassListOldTeacherActivity, item)

            override fun onMoreClicked(item: OnlineClassModel, position: Int, imageView: ImageView) =
                confirmDelete(this@OnlineClassListOldTeacherActivity, item) { getClasses() }
        })

    interface OnListClickListener {
        fun onListClick(item: OnlineClassModel)
        fun onMoreClicked(item: OnlineClassModel, position: Int, imageView: ImageView)
    }
}
