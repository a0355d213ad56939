/*
 * Runs the class room and conference screens against the backend and a signalling server whose
 * address comes from the sactin.webrtc_url property. A teacher takes a class from
 * ChooseClassRoomActivity and waits until publishing starts. Parents enter through hub entries:
 * either a join screen that starts the real screen, or the conference home's room fragment.
 * Assertions use the server's playersOf to see who plays whose stream, along with the member list,
 * the chat adapter, the controls and toasts. ClassRoomActivity's conferenceManager and chatAdapter
 * are read as static members, so a test captures the teacher's manager before a student's room
 * opens.
 */
package com.valvirix.sactin

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.valvirix.sactin.Conference.Data.DataChannelEvent
import com.valvirix.sactin.Conference.Data.MessageModel
import java.time.Duration
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Conference.ChooseClassRoomActivity
import com.valvirix.sactin.Conference.ClassRoomActivity
import com.valvirix.sactin.Conference.ConferenceActivity
import com.valvirix.sactin.Conference.ConferenceHomeActivity
import com.valvirix.sactin.Conference.ConferenceHomeFragment
import com.valvirix.sactin.Conference.ConferenceRoomFragment
import com.valvirix.sactin.Conference.MemeberListConferenceAdapter
import com.valvirix.sactin.Conference.PlayersAdapter
import com.google.gson.Gson
import io.antmedia.webrtcandroidframework.SignallingServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.webrtc.DataChannel
import org.webrtc.SurfaceViewRenderer
import java.nio.ByteBuffer

class ClassRoomTest : BackendTest() {
    /**
     * The stream ids the server knows the teacher's and Rahul's publishers by, both built from the
     * school id.
     */
    private val teacher = SMSUtils.school_Id + "_teacher_2"
    private val rahul = SMSUtils.school_Id + "_student_11"
    private lateinit var streaming: SignallingServer

    @Before
    fun streamingServer() {
        // The !! fails the setup at once when the property is absent.
        streaming = SignallingServer.at(System.getProperty("sactin.webrtc_url")!!)
        // the user has let the app use the camera and the microphone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    /** Waits on the main looper, letting the network's time (the streaming server's latency) pass. */
    private fun await(done: () -> Boolean) = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /** A parent's entry that looks up the class room of the child's class, then starts the screen with it. */
    private fun <T : AppCompatActivity> parentJoins(title: String): T {
        // The hub entry opens a join screen, which looks the room up and only then fires its next
        // intent. peekNextStartedActivity waits without consuming that intent, and
        // nextStartedActivity then takes it.
        val join = start<AppCompatActivity>(openFromHub("9000000001", SMSUtils.PARENT_CODE, title))
        await { shadowOf(join).peekNextStartedActivity() != null }
        return start(shadowOf(join).nextStartedActivity)
    }

    private fun RecyclerView.row(position: Int): View {
        // A measure and layout pass at a fixed 1080 by 1920 makes the list bind holders for
        // visible positions; without it findViewHolderForAdapterPosition finds none and the !!
        // throws.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun teacherTakesClass(): ClassRoomActivity {
        val choose = start<ChooseClassRoomActivity>(openFromHub("9000000002", SMSUtils.TEACHER_CODE, "Take a class"))
        val rooms = choose.findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter is only set once the rooms arrive.
        await { rooms.adapter != null }
        val row = rooms.row(0)
        assertEquals("V A", row.findViewById<TextView>(R.id.textViewClassName).text.toString())
        assertEquals("English", row.findViewById<TextView>(R.id.textViewSubjectName).text.toString())
        row.findViewById<View>(R.id.textViewTakeClass).performClick()
        await { shadowOf(choose).peekNextStartedActivity() != null }
        // Returns only once the publisher reports streaming, so every caller starts with the
        // teacher live.
        return start<ClassRoomActivity>(shadowOf(choose).nextStartedActivity)
            .also { await { ClassRoomActivity.conferenceManager!!.publisherWebRTC?.isStreaming == true } }
    }

    /**
     * Depth first, each view before its descendants; a view that is not a group yields only
     * itself.
     */
    private fun views(view: View): Sequence<View> = sequenceOf(view) + ((view as? ViewGroup)?.children?.flatMap(::views) ?: emptySequence())

    private fun members(room: ClassRoomActivity) = room.fragmentMemebers.requireView().findViewById<RecyclerView>(R.id.recyclerViewMemebers)

    /**
     * Names in the member list's order; the local user appears as Me.
     */
    private fun names(room: ClassRoomActivity) = (members(room).adapter as MemeberListConferenceAdapter).members.map { it.name }

    /** The parent's conference of the child's class: the home's Join, then the room fragment. */
    private fun parentConference(): ConferenceHomeActivity {
        val host = start<ConferenceHomeActivity>(openFromHub("9000000001", SMSUtils.PARENT_CODE, "Conferences"))
        // The host's primary navigation fragment is the nav host, and its child manager's primary
        // fragment is the destination on screen.
        val nav = host.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
        (nav.primaryNavigationFragment as ConferenceHomeFragment).requireView().findViewById<View>(R.id.buttonJoin).performClick()
        // Join navigates to the room fragment.
        await { nav.primaryNavigationFragment is ConferenceRoomFragment }
        return host
    }

    @Test
    fun teacherTakesTheClassOfASubjectInItsClassRoom() {
        val room = teacherTakesClass()
        assertEquals("V A class room", room.findViewById<TextView>(R.id.textViewTitle).text.toString())
        // Alone in the room, the teacher's member list shows only herself.
        assertEquals(listOf("Me"), names(room))
        assertTrue(ShadowToast.showedToast("Publish started"))
    }

    @Test
    fun studentsPlayOnlyTheTeacherWhoPlaysEveryone() {
        teacherTakesClass()
        parentConference()
        // The parent's conference plays the teacher, so the teacher gains one player before the
        // student joins.
        await { streaming.playersOf(teacher).isNotEmpty() }
        val other = streaming.playersOf(teacher).single() // the conference's member, with a stream id of the server's
        val student = parentJoins<ClassRoomActivity>("Virtual classroom")
        await { streaming.playersOf(rahul).isNotEmpty() }
        // The teacher plays both the conference member and the student, and the student plays both
        // the others.
        assertEquals(setOf(other, rahul), streaming.playersOf(teacher).toSet())
        assertEquals(setOf(teacher, other), streaming.playersOf(rahul).toSet())
        assertFalse(rahul in streaming.playersOf(other)) // the student plays the teacher alone
        // The student's screen labels the stream it shows as Teacher.
        assertEquals("Teacher", student.findViewById<TextView>(R.id.txt_user_name).text.toString())
    }

    @Test
    fun micAndCameraMuteAndUnmuteThePublisher() {
        val room = teacherTakesClass()
        val manager = ClassRoomActivity.conferenceManager!!
        val mic = room.findViewById<View>(R.id.imageViewMicControl)
        // Each tap toggles the manager's audio flag and swaps the icon; it is checked off, then on
        // again.
        mic.performClick()
        assertFalse(manager.isPublisherAudioOn)
        assertEquals(R.drawable.ic_mic_off_black_24dp, shadowOf((mic as ImageView).drawable).createdFromResId)
        mic.performClick()
        assertTrue(manager.isPublisherAudioOn)
        // The camera control toggles the video flag the same way.
        room.findViewById<View>(R.id.imageViewCameraControl).performClick()
        assertFalse(manager.isPublisherVideoOn)
        room.findViewById<View>(R.id.imageViewCameraControl).performClick()
        assertTrue(manager.isPublisherVideoOn)
    }

    @Test
    fun leavingTheClassRoomStopsItsStreams() {
        val room = teacherTakesClass()
        val student = parentJoins<ClassRoomActivity>("Virtual classroom")
        // Waits until the student plays only the teacher before leaving.
        await { streaming.playersOf(rahul) == listOf(teacher) }
        student.findViewById<View>(R.id.imageViewLeave).performClick()
        await { student.isFinishing }
        // Leaving stops the streams in both directions, not only the student's.
        assertTrue(streaming.playersOf(teacher).isEmpty())
        assertTrue(streaming.playersOf(rahul).isEmpty())
        assertTrue(ClassRoomActivity.conferenceManager!!.isJoined.not())
        assertTrue(ShadowToast.showedToast("Publish finished"))
        // The teacher's room stays open.
        assertFalse(room.isFinishing)
    }

    @Test
    fun chatMessageReachesTheOthersAndIsCountedAsNewWhenScrolledAway() {
        teacherTakesClass()
        val teacherRoom = ClassRoomActivity.conferenceManager!! // the teacher's device; the student's screen is the one in front
        val student = parentJoins<ClassRoomActivity>("Virtual classroom")
        await { streaming.playersOf(rahul) == listOf(teacher) }
        val chat = student.fragmentMessages.requireView()
        chat.findViewById<EditText>(R.id.messageArea).setText("May I ask?")
        chat.findViewById<View>(R.id.fabSend).performClick()
        // The message travels over the data channel and lands in the static chatAdapter; sending
        // also clears the input.
        await { ClassRoomActivity.chatAdapter!!.messages.isNotEmpty() } // sent over the data channel
        assertEquals("May I ask?", ClassRoomActivity.chatAdapter!!.messages.first().msg)
        assertEquals("", chat.findViewById<EditText>(R.id.messageArea).text.toString())

        student.fragmentMessages.allow_autoscroll = false // the student has scrolled up the chat
        // Sent from the teacher's manager captured above, as the teacher's device would send it.
        teacherRoom.sendMessage(MessageModel(2, 2, "Mary Thomas", null, teacher, "Open page 12", DataChannelEvent.TEXT_MESSAGE, 0))
        // With autoscroll off, the incoming message increments new_msges instead of scrolling to
        // it.
        await { student.fragmentMessages.new_msges == 1 }
        val counter = chat.findViewById<TextView>(R.id.textViewNewMessages)
        // The counter shows the number followed by Messages and becomes visible.
        assertEquals("1 Messages", counter.text.toString())
        assertEquals(View.VISIBLE, counter.visibility)
        assertEquals("Open page 12", ClassRoomActivity.chatAdapter!!.messages.first().msg)
    }

    @Test
    fun aStudentsTapShowsOnlyTheirOwnOrTheTeachersStream() {
        parentConference()
        val student = parentJoins<ClassRoomActivity>("Virtual classroom")
        // No teacher publishes here, so besides the student's own entry only the conference's
        // member, named Anonymous, is listed.
        await { names(student) == listOf("Me", "Anonymous") } // the conference's member, not a known student
        val name = student.findViewById<TextView>(R.id.txt_user_name)
        // Tapping a member that is neither the student nor the teacher leaves the shown name
        // empty.
        members(student).row(1).performClick()
        assertEquals("", name.text.toString())
        // Tapping the student's own row shows their stream under Me.
        members(student).row(0).performClick()
        assertEquals("Me", name.text.toString())
    }

    @Test
    fun aClassWithoutAClassRoomIsRefused() {
        // child = 1 picks a child whose class has no class room.
        val intent = openFromHub("9000000001", SMSUtils.PARENT_CODE, "Virtual classroom", child = 1)
        val join = start<AppCompatActivity>(intent)
        // The join screen finishes on its own with a toast, and nothing is started after it.
        await { join.isFinishing }
        assertEquals("No class room for this class", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(join).nextStartedActivity)
    }

    @Test
    fun conferenceOfTheClassPublishesPlaysAndLeaves() {
        teacherTakesClass()
        val host = parentConference()
        val nav = host.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
        val players = (nav.primaryNavigationFragment as ConferenceRoomFragment).playersAdapter!!
        // The conference room plays only the teacher's stream.
        await { players.streams == listOf(teacher) }
        // The conference's own publisher is the teacher's single player, and it plays the teacher
        // back.
        val me = streaming.playersOf(teacher).single()
        assertEquals(listOf(teacher), streaming.playersOf(me))
        (nav.primaryNavigationFragment as Fragment).requireView().findViewById<View>(R.id.imageViewLeave).performClick()
        // Leaving returns to the home fragment and drops that player from the teacher's stream.
        await { nav.primaryNavigationFragment is ConferenceHomeFragment }
        assertTrue(streaming.playersOf(teacher).isEmpty())
    }

    @Test
    fun conferenceGridPublishesPlaysTogglesAndLeaves() {
        teacherTakesClass()
        val grid = parentJoins<ConferenceActivity>("Classroom conference")
        val players = grid.findViewById<RecyclerView>(R.id.recyclerViewPlayers).adapter as PlayersAdapter
        // Waits for both the teacher's stream in the grid and the local preview to show.
        await { players.streams == listOf(teacher) && grid.findViewById<View>(R.id.publisherView).visibility == View.VISIBLE }
        // The teacher's row holds exactly one video renderer, counted over all its descendants.
        assertEquals(1, views(grid.findViewById<RecyclerView>(R.id.recyclerViewPlayers).row(0)).count { it is SurfaceViewRenderer }) // the teacher's video
        assertEquals(1, grid.findViewById<TabLayout>(R.id.tablayout).tabCount)
        grid.findViewById<View>(R.id.imageViewMicControl).performClick()
        // Muting swaps the grid's mic icon, as it does in the class room.
        assertEquals(R.drawable.ic_mic_off_black_24dp, shadowOf(grid.findViewById<ImageView>(R.id.imageViewMicControl).drawable).createdFromResId)
        grid.findViewById<View>(R.id.imageViewLeave).performClick()
        await { grid.isFinishing }
        assertTrue(streaming.playersOf(teacher).isEmpty())
    }

    @Test
    fun aChatMessageFromTheNativeStackInADirectBufferIsShown() {
        val room = teacherTakesClass()
        // The message is serialised with Gson, as it would cross the data channel.
        val bytes = Gson().toJson(MessageModel(11, 3, "Rahul joseph", null, rahul, "May I ask?", DataChannelEvent.TEXT_MESSAGE, 0)).toByteArray()
        // The bytes are placed in a direct buffer; flip sets the limit to their length and the
        // position to zero, so the reader sees exactly the JSON. The cast keeps the ByteBuffer
        // type that DataChannel.Buffer takes.
        room.onMessage(DataChannel.Buffer(ByteBuffer.allocateDirect(bytes.size).put(bytes).flip() as ByteBuffer, false), rahul)
        assertEquals("May I ask?", ClassRoomActivity.chatAdapter!!.messages.first().msg)
    }

    @Test
    fun leavingTheConferencesBeforeTheRoomIsFound() {
        // Built through the controller so the screen can be torn down while its request is
        // outstanding.
        val home = Robolectric.buildActivity(ConferenceHomeActivity::class.java, openFromHub("9000000001", SMSUtils.PARENT_CODE, "Conferences")).setup()
        val nav = home.get().supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
        (nav.primaryNavigationFragment as ConferenceHomeFragment).requireView().findViewById<View>(R.id.buttonJoin).performClick()
        home.pause().stop().destroy() // before the stand-in answers
        // Idles for a full second of wall time after destruction, so any late answer reaches the
        // destroyed screen; the test passes if nothing throws.
        val end = System.currentTimeMillis() + 1000
        await { System.currentTimeMillis() > end }
    }
}
