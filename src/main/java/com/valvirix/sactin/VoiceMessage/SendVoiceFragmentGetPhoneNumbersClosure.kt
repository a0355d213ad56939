/*
 * Rebuilds the send-voice fragment's contact list on the given Handler. Calling the object posts
 * one task. That task clears fragment.mValues and, only when check is true, adds fourteen fixed
 * ContactUserModel entries that share one number. It then tells fragment.mAdapter that its data
 * changed. Because it implements ()->Unit, it can be passed anywhere a no-argument function is
 * expected.
 */
package com.valvirix.sactin.VoiceMessage

import android.os.Handler

internal class SendVoiceFragmentGetPhoneNumbersClosure(val fragment: SendVoiceFragment, val mHandler: Handler, val check: Boolean) :
    (()->Unit){
    /**
     * Calling the object only schedules the refresh, so mValues is not yet changed when invoke
     * returns.
     */
    override fun invoke(){
        postCheck()
    }
    fun postCheck() {
        // The clear, the refill and the adapter notification all run in the same posted message on
        // the handler's looper, so the adapter never sees a half-built list.
        mHandler.post {
            // The list is cleared first, so check=false leaves it empty, and running again with
            // check=true ends at exactly fourteen entries rather than twenty-eight.
            fragment.mValues.clear()
            if(check) {
                val contactUserModel = ContactUserModel(
                        "Sample User 1", "5550100199", true)
                fragment.mValues.add(contactUserModel)
                val contactUserModel2 = ContactUserModel(
                        "Sample User 2", "5550100199", true)
                fragment.mValues.add(contactUserModel2)
                val contactUserModel3 = ContactUserModel(
                        "Sample User 3", "5550100199", true)
                fragment.mValues.add(contactUserModel3)
                val contactUserModel4 = ContactUserModel(
                        "Sample User 4", "5550100199", true)
                fragment.mValues.add(contactUserModel4)
                val contactUserModel5 = ContactUserModel(
                        "Sample User 5", "5550100199", true)
                fragment.mValues.add(contactUserModel5)
                val contactUserModel6 = ContactUserModel(
                        "Sample User 6", "5550100199", true)
                fragment.mValues.add(contactUserModel6)
                val contactUserModel7= ContactUserModel(
                        "Sample User 7", "5550100199", true)
                fragment.mValues.add(contactUserModel7)
                val contactUserModel8  =ContactUserModel(
                        "Sample User 8", "5550100199", true)
                fragment.mValues.add(contactUserModel8)
                val contactUserModel9  =ContactUserModel(
                        "Sample User 9", "5550100199", true)
                fragment.mValues.add(contactUserModel9)
                val contactUserModel10 =ContactUserModel(
                        "Sample User 10", "5550100199", true)
                fragment.mValues.add(contactUserModel10)
                val contactUserModel11 =ContactUserModel(
                        "Sample User 11", "5550100199", true)
                fragment.mValues.add(contactUserModel11)
                val contactUserModel12 =ContactUserModel(
                        "Sample User 12", "5550100199", true)
                fragment.mValues.add(contactUserModel12)
                val contactUserModel13 =ContactUserModel(
                        "Sample User 13", "5550100199", true)
                fragment.mValues.add(contactUserModel13)
                val contactUserModel14 =ContactUserModel(
                        "Sample User 14", "5550100199", true)
                fragment.mValues.add(contactUserModel14)
            }
            // This runs whatever check is, so the adapter also redraws after the list is emptied.
            fragment.mAdapter.notifyDataSetChanged()
        }
    }
}
