/*
 * Routes taps on online class list rows for the activity held by the callback. A row tap opens
 * either the broadcaster screen or the media player. The more button shows a popup menu with
 * share, edit, delete and homework actions, limited to some users. Both paths read the logged-in
 * user from SharedPrefManager and pass the OnlineClassModel as the "class" extra.
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import android.content.Intent
import android.util.Log
import android.view.MenuItem
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Toast

import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.OnlineClassHomeworksActivity
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MediaPlayerActivity1
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

class OnlineClassListActivityGetClassesOnResponseClosure1x1(private val callback: OnlineClassListActivityGetClassesClosure) :
    OnlineClassListActivity.OnListClickListener {


    override fun onListClick(item: OnlineClassModel) {
        Log.d("clicked", "clicked")
        val user = SharedPrefManager.getInstance(callback.activity).user

        // The broadcaster opens only when the link is null or empty and the current user is the
        // class's teacher. Every other case goes to the player, including a teacher whose class
        // already has a link.
        if ((item.online_class_link == null || item.online_class_link!!.length == 0) && item.teacher_user_id == user.id) {
            val i = Intent(callback.activity, LiveVideoBroadcasterActivity::class.java)
            i.putExtra("class", item)
            // Started for a result with the activity's REQ_CODE, while the player launch below
            // expects no result.
            callback.activity.startActivityForResult(i, callback.activity.REQ_CODE)
        } else {
            val i = Intent(callback.activity, MediaPlayerActivity1::class.java)
            i.putExtra("class", item)
            callback.activity.startActivity(i)
        }
    }

    override fun onMoreClicked(item: OnlineClassModel,pos:Int,imageView:ImageView) {
        val user = SharedPrefManager.getInstance(callback.activity).user
        // Only the class's teacher or a principal gets the menu; anyone else sees a warning toast.
        if (item.teacher_user_id != user.id && !user.isUserPrincipal) {
            Toasty.warning(callback.activity, "You have no permission!", Toast.LENGTH_SHORT).show()
        } else {
            val menu = PopupMenu(callback.activity, imageView)
            menu.menuInflater.inflate(R.menu.menu_online_class, menu.menu)
            // With no link, share is hidden, so showShareDialog cannot be reached from this menu.
            if (item.online_class_link == null || item.online_class_link!!.length == 0) {
                val i = menu.menu.findItem(R.id.action_share)
                i.isVisible = false
            }
            menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                    when (menuItem.itemId) {
                        R.id.action_share -> {
                            callback.activity.showShareDialog(item, pos)
                        }
                        // Edit reuses REQ_CODE, so the activity's result handling cannot tell it
                        // apart from a broadcast launch by code.
                        R.id.action_edit -> callback.activity.startActivityForResult(Intent(callback.activity,
                            CreateOnlineClassActivity::class.java).putExtra("class", item), callback.activity.REQ_CODE)
                        R.id.action_delete -> {
                            callback.activity.showDeleteConfirmDialog(item, pos)
                        }
                        R.id.action_homework -> callback.activity.startActivity(Intent(callback.activity,
                            OnlineClassHomeworksActivity::class.java).putExtra("online_class_id", item.id))
                    }
                    // Returns true for every item, including ids not matched above, so the click
                    // always counts as handled.
                    return true
                }
            })
            menu.show()
        }


    }

}
