package com.valvirix.sactin.Chat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.BaseActivity
import com.valvirix.sactin.Startup.MainActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

class ChatsFragment : Fragment() {
    private var chatrooms = ArrayList<ChatRoomModel>()
    private lateinit var mAdapter: MyChatsAdapter
    private var database: FirebaseDatabase? = null
    private lateinit var mSender: UserDetailsModel
    private var chatsQuery: Query? = null // the user's chat rooms, listened to while the view is there
    private var chatsListener: ValueEventListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        database = (activity as BaseActivity).database

        mSender = (activity as BaseActivity).mSender

        updateUI()

        requireView().findViewById<FloatingActionButton>(R.id.fabstudent).setOnClickListener {
            val intent = Intent(activity, StudentsListTeacherChatActivity::class.java)
            startActivityForResult(intent, 123)
        }
        requireView().findViewById<FloatingActionButton>(R.id.fabteacher).setOnClickListener {
            val intent = Intent(activity, TeachersListAdminChatActivity::class.java)
            startActivityForResult(intent, 123)
        }
        requireView().findViewById<FloatingActionButton>(R.id.fabAddNewChat)
            .setOnClickListener {
                context?.let { it1 ->
                    val user = SharedPrefManager.getInstance(it1).user
                    if (user.role.equals(SMSUtils.TEACHER_CODE)) {
                        if (user.isUserPrincipal) {
                            val layoutchatstudent =
                                requireView().findViewById<LinearLayout>(R.id.layout_chat_student)
                            if (layoutchatstudent.visibility != View.VISIBLE) {
                                layoutchatstudent.visibility = View.VISIBLE
                                requireView().findViewById<LinearLayout>(R.id.layout_chat_teacher).visibility =
                                    View.VISIBLE
                            } else {
                                layoutchatstudent.visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.layout_chat_teacher).visibility =
                                    View.GONE
                            }
                        } else {
                            val intent =
                                Intent(activity, StudentsListTeacherChatActivity::class.java)
                            startActivityForResult(intent, 123)
                        }


                    } else if (user.role.equals(SMSUtils.PARENT_CODE)) {
                        val intent =
                            Intent(activity, TeachersListParentChatActivity::class.java)
                        startActivityForResult(intent, 123)
                    }
                }


            }

    }

    fun setupRecyclerView() {
        val mItemClickListener = object : OnListClickListener {
            override fun onListClick(item: ChatRoomModel) {
                val intent = Intent(activity, ChatsActivty::class.java)
                intent.putExtra("chatroom", item)
                startActivity(intent)

            }
        }

        mAdapter = MyChatsAdapter(chatrooms, mItemClickListener)
        val layoutManager: LinearLayoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).hasFixedSize()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

    }

    // helper method to update UI
    private fun updateUI() {
        val ds = database!!.getReference("stthomaskuruppampady12df56").child("chats")
        val dr =
            ds.child(mSender.user_id.toString())
        dr.keepSynced(true)
        chatsQuery = dr.orderByChild("updated_at")
        chatsListener = chatsQuery!!.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                chatrooms.clear()
                var sum = 0
                for (chatroomSnapshot in dataSnapshot.children) {
                    val chatroom = chatroomSnapshot.getValue(ChatRoomModel::class.java)
                    if (chatroom != null) {
                        sum += chatroom.unseen_count
                        addChat(chatroom)
                    }

                }
                mAdapter.notifyDataSetChanged()

                if (activity != null) {
                    (activity as MainActivity).showCountBadge(
                        sum,
                        MainActivity.CHAT_POSITION
                    )
                }


                if (chatrooms.size == 0) {
                    if (activity != null) {
                        requireView().findViewById<TextView>(R.id.textViewNoData).visibility =
                            View.VISIBLE
                    }
                } else {
                    if (activity != null) {
                        requireView().findViewById<TextView>(R.id.textViewNoData).visibility =
                            View.GONE
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        })

    }

    override fun onDestroyView() {
        chatsListener?.let { chatsQuery?.removeEventListener(it) }
        super.onDestroyView()
    }

    fun addChat(chatroom: ChatRoomModel) {
        chatrooms.add(0, chatroom)
    }


    interface OnListClickListener {
        fun onListClick(item: ChatRoomModel)
    }
}
