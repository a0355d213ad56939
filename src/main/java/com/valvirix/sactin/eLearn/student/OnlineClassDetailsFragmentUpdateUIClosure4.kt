/*
 * Handles a one-time read of one page of chat messages and then starts listening for new ones.
 * Each decoded message is prepended to the fragment's chatList, the first key becomes pageKey for
 * the next page, and paging flags are set before the list goes to the adapter. A child listener is
 * then attached from the page's last key onward. hasrepeatNode is set when the page had children.
 * It suppresses the first onChildAdded, which repeats the last-key message already shown, because
 * startAt is inclusive.
 */
package com.valvirix.sactin.eLearn.student

import com.valvirix.sactin.LiveClass.liveMediaPlayer.MessageModel
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

internal class OnlineClassDetailsFragmentUpdateUIClosure4(val fragment: OnlineClassDetailsFragment) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {


    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val lastKey :String?
        if(dataSnapshot.childrenCount>0){
            fragment.hasrepeatNode =true
            fragment.pageKey = dataSnapshot.children.first().key.toString()
            lastKey = dataSnapshot.children.last().key.toString()
            for (postSnapshot in dataSnapshot.children) {
                val chat = postSnapshot.getValue(MessageModel::class.java)
                if (chat != null) {
                    // Inserting at index 0 reverses the key-ascending snapshot order. Keys a, b, c
                    // end up as c, b, a, ahead of any messages already in the list.
                    fragment.chatList.add(0,chat)
                }
            }

        }else{
            lastKey = ""
        }
        fragment.loading =false
        // This compares the whole chatList size, not just this page, against page_count. A shorter
        // list marks the last page and hides the adapter's loading row.
        if (fragment.chatList.size < fragment.page_count) {
            fragment.lastPage = true
            fragment.chatAdapter.hasLoading = false
        } else {
            fragment.chatAdapter.hasLoading = true
        }
        fragment.chatAdapter.addData(fragment.chatList)

        var count = 0L
        fragment.messageaddListner = object : ChildEventListener {
            override fun onCancelled(error: DatabaseError) {}
            override fun onChildMoved(dataSnapshot: DataSnapshot, p1: String?) {}
            override fun onChildChanged(dataSnapshot: DataSnapshot, p1: String?) {}
            override fun onChildRemoved(p0: DataSnapshot) {}
            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
                count+=1L
                val chat = dataSnapshot.getValue(MessageModel::class.java)
                if(chat!=null){
                    // Only a non-null message clears hasrepeatNode. Every later message is then
                    // passed to addMessage.
                    if(!fragment.hasrepeatNode){
                        fragment.addMessage(chat)
                    }
                    fragment.hasrepeatNode =false
                }

            }
        }
        // chatroomref must already be set, or the !! throws.
        fragment.chatroomref!!.orderByKey().startAt(lastKey).addChildEventListener(fragment.messageaddListner!!)
    }
}
