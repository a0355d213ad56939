/*
 * Opens a one-to-one chat with another user and keeps it live from a Firebase Realtime Database.
 * onCreate works out the other user, mReceiver, from whichever intent extra is present and copies
 * the details of the student the chat is about. updateUI then builds two references under a fixed
 * root: senderref, this user's summary of the room, and chatroomref, the shared message list. A
 * value listener on chatroomref refills messages, and MessagesAdapter shows them. The send
 * button's handler gets the other user's summary reference, and onDestroy runs one more
 * transaction on senderref.
 */
package com.valvirix.sactin.Chat

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.BaseActivity
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.Teacher.TeacherModel

/** A conversation with one user: the room summary of a chat list ("chatroom"), a teacher ("staff", with the child
 *  a parent asks about in "selected_student") or a student's parent ("parent"). */
class ChatsActivty : BaseActivity() {
    /**
     * The other user. It is set once in onCreate, and its user_id picks both database paths.
     */
    lateinit var mReceiver: UserDetailsModel
    /**
     * This field and the next five come from the room summary if present, else from the student or
     * teacher extra; they stay null when neither has them.
     */
    var studentid: Int? = null
    var student_name: String? = null
    var studentphoto: String? = null
    var classname: String? = null
    var division_name: String? = null
    var subject_name: String? = null
    /**
     * Shared messages node; it stays null until updateUI runs.
     */
    var chatroomref: DatabaseReference? = null
    /**
     * This user's own summary of the room, at chats/<me>/<other>.
     */
    var senderref: DatabaseReference? = null
    private val messages = ArrayList<ChatModel>()
    private lateinit var mAdapter: MessagesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chats)
        val room = intent.getSerializableExtra("chatroom") as ChatRoomModel?
        val staff = intent.getSerializableExtra("staff") as TeacherModel?
        val student = (intent.getSerializableExtra("parent") ?: intent.getSerializableExtra("selected_student")) as StudentModel?
        mReceiver = when {
            // A room summary takes precedence over a teacher, and a teacher over a student extra.
            room != null -> UserDetailsModel(room.userid, room.user_role, room.user_designation, room.user_name, room.user_image)
            // Teacher case: the receiver is the teacher's user account, with the teacher role
            // code.
            staff != null -> UserDetailsModel(staff.teacher_user_id, SMSUtils.TEACHER_CODE, staff.designation, staff.name, staff.photo)
            else -> UserDetailsModel(student!!.parent_id, SMSUtils.PARENT_CODE, null, student.father_name ?: "", "")
        }
        // The student is read from "parent" first, then "selected_student", so in the teacher case
        // the student details come from the latter.
        studentid = room?.studentid ?: student?.student_id
        student_name = room?.student_name ?: student?.student_name
        studentphoto = room?.studentphoto ?: student?.photo
        classname = room?.classname ?: student?.class_name
        division_name = room?.division_name ?: student?.division_name
        // The subject comes only from the room or the teacher; a student extra supplies none.
        subject_name = room?.subject_name ?: staff?.subject_name
        title = mReceiver.user_name
        setUpRecyclerView()
        updateUI()
    }

    private fun setUpRecyclerView() {
        mAdapter = MessagesAdapter(ChatsActivtySetUpRecyclerViewListenerClosure())
        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(this@ChatsActivty)
            adapter = mAdapter
        }
    }

    // both users' summaries of the room are under chats/<owner>/<other user>; the messages under messages/<lower id>_<higher id>
    private fun updateUI() {
        // Fixed root node under which both chats and messages live.
        val ds = database!!.getReference("stthomaskuruppampady12df56")
        val me = mSender.user_id.toString()
        val other = mReceiver.user_id.toString()
        senderref = ds.child("chats").child(me).child(other)
        // Sorted as Ints, so ids 42 and 7 give "7_42" whichever side opens the chat; sorting them
        // as strings would give "42_7".
        chatroomref = ds.child("messages").child(listOf(mSender.user_id, mReceiver.user_id).sorted().joinToString("_"))
        senderref!!.runTransaction(ChatsActivtyUpdateUIClosure())
        // orderByKey keeps messages in key order. The listener stays attached, firing once now and
        // again on every later change.
        chatroomref!!.orderByKey().addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Each change rebuilds the whole list from the snapshot, and children that map to
                // null are dropped.
                messages.clear()
                dataSnapshot.children.mapNotNullTo(messages) { it.getValue(ChatModel::class.java) }
                mAdapter.notifyDataSetChanged()
                // Jumps to the newest message after each refresh.
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(messages.size - 1)
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
        // The handler is given chats/<other>/<me>, the other user's summary, which mirrors
        // senderref.
        findViewById<View>(R.id.buttonSend).setOnClickListener(ChatsActivtyUpdateUIClosure2(this, ds.child("chats").child(other).child(me)))
    }

    override fun onDestroy() {
        // Runs before super.onDestroy, and is skipped when updateUI never set senderref.
        senderref?.runTransaction(ChatsActivtyOnDestroyClosure3())
        super.onDestroy()
    }

    /** The messages, the user's own on the right. */
    inner class MessagesAdapter(private val mListener: OnListClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The platform simple_list_item_1 layout is a single TextView, which onBindViewHolder
         * casts to.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = messages[position]
            (holder.itemView as TextView).run {
                text = item.message
                // Own messages, whose senderId equals mSender's id, align to the end; all others
                // align to the start.
                gravity = if (item.senderId == mSender.user_id) Gravity.END else Gravity.START
                setOnClickListener { mListener.onListClick(item) }
                // Returning true consumes the long press, so no plain click follows it.
                setOnLongClickListener { mListener.onListLongClick(item); true }
            }
        }

        override fun getItemCount() = messages.size
    }

    /**
     * Implemented by ChatsActivtySetUpRecyclerViewListenerClosure, for taps and long presses on a
     * message.
     */
    interface OnListClickListener {
        fun onListClick(item: ChatModel)
        fun onListLongClick(item: ChatModel)
    }
}
