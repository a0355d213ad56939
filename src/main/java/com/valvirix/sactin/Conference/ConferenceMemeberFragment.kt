/*
 * Shows the conference member list. It loads the current user from SharedPrefManager and builds a
 * MemeberListConferenceAdapter whose click listener may select a member's stream. It stores that
 * adapter in the shared ClassRoomActivity.mAdapter field.
 */
package com.valvirix.sactin.Conference

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

class ConferenceMemeberFragment : Fragment() {

    /**
     * This is set in onActivityCreated only when context is non-null. If it is never set, reading
     * user.role in the click rule throws.
     */
    lateinit var user:SharedPrefManager.User
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_conference_member_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        context?.let {  user = SharedPrefManager.getInstance(it).user }

        setUpMemebersRecyclerView()
    }

    fun setUpMemebersRecyclerView() {

        val onMemberClickListener = object :MemeberListConferenceAdapter.OnListClickListener{
            override fun onListClick(member: ConferenceMemberModel) {
                // The stream is selected if its id contains "teacher", if it is the user's own
                // stream, or if the user has TEACHER_CODE. Because the check stops at the first
                // true part, user is read only for other students' streams, where a student's
                // click does nothing.
                if (member.stream_id.contains("teacher") || member.stream_id == ClassRoomActivity.streamId || user.role == SMSUtils.TEACHER_CODE) {
                    ClassRoomActivity.conferenceManager?.setSelectedStream(member.stream_id, member.name)
                }
            }
        }

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMemebers).layoutManager = layoutManager
        // Overwrites the shared adapter reference with a new adapter each time setup runs.
        ClassRoomActivity.mAdapter =MemeberListConferenceAdapter(onMemberClickListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMemebers).adapter = ClassRoomActivity.mAdapter
    }

    companion object {
        fun newInstance(): ConferenceMemeberFragment = ConferenceMemeberFragment()
    }
}
