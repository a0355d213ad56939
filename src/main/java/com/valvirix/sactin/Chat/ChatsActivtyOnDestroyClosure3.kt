package com.valvirix.sactin.Chat

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction

class ChatsActivtyOnDestroyClosure3 internal constructor() : Transaction.Handler {
    override fun onComplete(
        databaseError: DatabaseError?,
        b: Boolean,
        dataSnapshot: DataSnapshot?
    ) {

    }

    override fun doTransaction(currentData: MutableData): Transaction.Result {
        val p = currentData.getValue(ChatRoomModel::class.java)
        if (p != null) {
            p.unseen_count=0
            p.isViewed=true
            currentData.value = p
        }
        Log.d("statuschange","changed")
        return Transaction.success(currentData)
    }

}
