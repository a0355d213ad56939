/*
 * Shows an online class's chat from the Realtime Database, newest first, and lets the viewer post
 * text or an uploaded file and delete their own messages. The first page is a single read of the
 * last page_count keys, handed to OnlineClassDetailsFragmentUpdateUIClosure4. Scrolling to the far
 * end of the reversed list calls loadOlder, which reads back from pageKey. loading, lastPage and
 * pageKey are shared by that first read, the scroll listener and loadOlder, and chatList is kept
 * in step with the adapter. A value listener on allow_comments shows or hides the send row
 * whenever the flag changes.
 */
package com.valvirix.sactin.eLearn.student

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MediaPlayerActivity1
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MessageModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

/** An online class's details under its video: its chat, [page_count] messages a page from the Realtime Database, where
 *  one sends a message or a file (kept in Firebase Storage) unless the teacher has closed comments, and deletes one's
 *  own; and the viewers' drawer. Arguments: the class ("class") and the child watching ("student"), if any. */
class OnlineClassDetailsFragment : Fragment() {
    var hasrepeatNode = false
    /**
     * loadOlder ends its read at this key, so it must hold the oldest loaded message's key before
     * the first scroll load. Each older page moves it to that page's oldest key.
     */
    var pageKey = ""
    val chatList: MutableList<MessageModel> = ArrayList()
    /**
     * True while a page read is in flight, so the scroll listener starts no second read. It is set
     * before the first read as well.
     */
    var loading = false
    val page_count = 20
    /**
     * Set once a page comes back short; after that, scrolling loads nothing more.
     */
    var lastPage = false
    lateinit var chatAdapter: OnlineMessagesAdapter
    var messageaddListner: ChildEventListener? = null
    var chatroomref: DatabaseReference? = null
    private lateinit var mClass: OnlineClassModel
    private lateinit var me: OnlineViewersModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_online_class_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mClass = requireArguments().getSerializable("class") as OnlineClassModel
        // The "student" argument may be absent, hence the nullable cast.
        me = MediaPlayerActivity1.viewer(requireContext(), requireArguments().getSerializable("student") as StudentModel?)
        // A class without a code throws here.
        val classRef = MediaPlayerActivity1.classRef(mClass.online_class_code!!)
        chatroomref = classRef.child("messages")
        view.findViewById<View>(R.id.textViewViewers).setOnClickListener(OnlineClassDetailsFragmentOnViewCreatedClosure4(requireActivity().findViewById(R.id.drawerLayout)))

        // The layout is reversed, so position 0 (the newest) sits at the bottom. Scrolling up
        // raises the visible positions, and the last position is the oldest loaded row.
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
        // The adapter's item callback leads to the delete dialog; that dialog returns at once for
        // other people's messages.
        chatAdapter = OnlineMessagesAdapter(activity, me.user_id) { showDeleteConfirmDialog(it) }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewMessages)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = chatAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: with 20 items, a load starts once position 19 (the oldest row) is
                // visible and no load is running or finished for good.
                if (!loading && !lastPage && layoutManager.findLastVisibleItemPosition() >= chatAdapter.itemCount - 1) {
                    loading = true
                    recyclerView.post { loadOlder() } // not while the list lays out
                }
            }
        })
        loading = true
        // Push keys sort by creation time, so ordering by key and taking the last page_count gives
        // the newest messages.
        chatroomref!!.orderByKey().limitToLast(page_count).addListenerForSingleValueEvent(OnlineClassDetailsFragmentUpdateUIClosure4(this))

        classRef.child("allow_comments").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Only an explicit false hides the row; a missing value reads as null and keeps it
                // shown.
                view.findViewById<View>(R.id.layout_send).visibility = if (snapshot.getValue(Boolean::class.java) == false) View.GONE else View.VISIBLE
            }

            override fun onCancelled(error: DatabaseError) {}
        })
        view.findViewById<View>(R.id.buttonSend).setOnClickListener {
            val editText = view.findViewById<EditText>(R.id.editTextMessage)
            // Blank input is not sent, but the field is cleared in both cases.
            if (editText.text.isNotBlank()) send(editText.text.toString().trim())
            editText.setText("")
        }
        view.findViewById<View>(R.id.imageViewAttach).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQ_FILE)
        }
    }

    /**
     * Index 0 is the newest end of chatList, matching the reversed list, so a new message is added
     * at the front.
     */
    fun addMessage(chat: MessageModel) {
        chatList.add(0, chat)
        chatAdapter.insert(chat)
    }

    /**
     * Type 1 is plain text. onActivityResult sends 2 with an image URL in image, and 4 with a file
     * URL as the text. push() makes a time-ordered key, which keeps orderByKey in sending order.
     */
    private fun send(text: String, type: Int = 1, image: String = "") {
        chatroomref!!.push().setValue(MessageModel(text, type, me.user_id, me.user_role, me.user_name, me.user_image, image))
    }

    /** The page of messages before the oldest shown. */
    private fun loadOlder() {
        // endAt includes pageKey itself, which is already shown, so one extra is asked for. With
        // page_count 20 it reads up to 21 keys ending at pageKey, of which up to 20 are new.
        chatroomref!!.orderByKey().endAt(pageKey).limitToLast(page_count + 1).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val older = snapshot.children.toList().dropLast(1) // the last is the oldest shown already
                // Children come in ascending key order, so the first is the oldest and becomes the
                // next end key. An empty page leaves pageKey unchanged.
                older.firstOrNull()?.let { pageKey = it.key!! }
                // Reversed to newest first, so the page joins the older end of both chatList and
                // the adapter.
                val page = older.mapNotNull { it.getValue(MessageModel::class.java) }.reversed()
                chatList.addAll(page)
                // A short page means the start of the room was reached. For example, 7 new
                // messages set lastPage and turn off the adapter's loading row.
                lastPage = older.size < page_count
                chatAdapter.hasLoading = !lastPage
                chatAdapter.addData(page.toMutableList())
                loading = false
            }

            override fun onCancelled(error: DatabaseError) {}
        })
    }

    /** Asks, then deletes one's own message. */
    private fun showDeleteConfirmDialog(item: MessageModel) {
        // Only the sender may delete a message.
        if (item.senderId != me.user_id) return
        AlertDialog.Builder(requireContext())
            .setMessage("Do you want to delete this message ?")
            .setPositiveButton(android.R.string.yes) { _, _ ->
                chatroomref!!.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // Reads the whole room and deletes the first stored message equal to item
                        // by writing null. The local list and adapter drop item whether or not a
                        // match was found.
                        snapshot.children.firstOrNull { it.getValue(MessageModel::class.java) == item }?.let { chatroomref!!.child(it.key!!).setValue(null) }
                        chatList.remove(item)
                        chatAdapter.remove(item)
                    }

                    override fun onCancelled(error: DatabaseError) {}
                })
            }
            .setNegativeButton(android.R.string.cancel, OnlineClassDetailsFragmentShowDeleteConfirmDialogClosure2)
            .show()
    }

    /** Keeps the file chosen in Firebase Storage, then sends its download URL: an image to show, or a link. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Ignores other request codes, a cancelled picker and a result without a URI.
        if (requestCode != REQ_FILE || resultCode != Activity.RESULT_OK || uri == null) return
        val resolver = requireContext().contentResolver
        // An unknown MIME type counts as not an image, so the file is sent as a link.
        val isImage = resolver.getType(uri)?.startsWith("image/") == true
        // The millisecond prefix keeps two uploads of the same file name in one class from sharing
        // a path.
        val ref = FirebaseStorage.getInstance().reference.child("online_classes/${mClass.online_class_code}/${System.currentTimeMillis()}_${uri.lastPathSegment}")
        // The result of the task built from ref is sent as the URL, and only after a successful
        // upload. A failure is reported only while the fragment still has a context.
        ref.putFile(uri)
            .continueWithTask(OnlineClassDetailsFragmentUploadFileUrlTaskClosure(ref))
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) context?.let { Toasty.error(it, "Upload failed", Toast.LENGTH_SHORT, true).show() }
                else if (isImage) send("", 2, task.result.toString()) else send(task.result.toString(), 4)
            }
    }

    private companion object {
        /**
         * Request code of the file picker, checked in onActivityResult.
         */
        const val REQ_FILE = 7
    }
}
