/*
 * Walks a teacher through sending a voice message against the test backend: recording while the
 * button is held, previewing, picking users and contacts, sending, then checking what the server
 * stored and that the screen closes itself. Other tests cover recording without the microphone
 * permission, the preview's clock, and leaving the send screen while the request still runs. Each
 * test opens SendVoiceActivity through sendVoice, and screen reads the current navigation
 * destination, so steps wait for the fragment they expect.
 */
package com.valvirix.sactin

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.VoiceMessage.PlayVoiceFragment
import com.valvirix.sactin.VoiceMessage.RecordVoiceFragment
import com.valvirix.sactin.VoiceMessage.SelectUserFragment
import com.valvirix.sactin.VoiceMessage.SendVoiceActivity
import com.valvirix.sactin.VoiceMessage.SendVoiceFragment
import com.valvirix.sactin.VoiceMessage.SuccessMessageFragment
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration
import java.util.Base64

class VoiceMessageTest : BackendTest() {

    /**
     * ShadowAudioRecord.setSource is static, so the microphone source set by the first test is
     * cleared after each test to keep it from reaching the next.
     */
    @After
    fun quietMicrophone() = ShadowAudioRecord.clearSource()

    /** The teacher's "Voice message" entry, from the hub. */
    private fun sendVoice(vararg granted: String): SendVoiceActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*granted)
        signIn("9000000002", SMSUtils.TEACHER_CODE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<ListView>(R.id.listViewEntries)
        // Finds the row whose adapter item equals "Voice message"; first throws if the hub has no
        // such entry.
        list.performItemClick(null, (0 until list.count).first { list.adapter.getItem(it) == "Voice message" }, 0)
        return Robolectric.buildActivity(SendVoiceActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /**
     * The NavHostFragment's primary navigation fragment is the destination now shown; !! fails the
     * test if there is none.
     */
    private fun SendVoiceActivity.screen(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    private fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    private fun RecyclerView.row(position: Int): View {
        // A RecyclerView builds no view holders until laid out, so each call measures and lays it
        // out at 1080 by 1920 before asking for the row.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun teacherRecordsPreviewsAndSendsAVoiceMessageToTheUsersAndContactsChosen() {
        // the machine's microphone hears a steady sound; its media player knows a recording's length
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // Each read takes 5 ms and fills the buffer with 7, so a recording gets some
                // length and its last byte is known.
                Thread.sleep(5)
                audioData.fill(7, offsetInBytes, offsetInBytes + sizeInBytes)
                return sizeInBytes
            }
        })
        // Every prepared media reports a 3000 ms duration, with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val voice = sendVoice(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val button = voice.screen().requireView().findViewById<View>(R.id.floatingActionButton)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // The button is held for 100 ms of real time so some audio is read before the release.
        Thread.sleep(100)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        waitFor { voice.screen() is PlayVoiceFragment }
        val recording = File(Uri.parse(voice.screen().requireArguments().getString("output_uri")).path!!).readBytes()
        assertEquals("RIFF", String(recording, 0, 4))
        // A WAV file starts with "RIFF" and a 44-byte header, so a longer file ending in 7 holds
        // samples from the source above.
        assertTrue(recording.size > 44 && recording.last() == 7.toByte())

        val preview = voice.screen() as PlayVoiceFragment
        preview.click(R.id.imageViewPlay)
        assertTrue(preview.mediaPlayer!!.isPlaying)
        preview.click(R.id.appCompatButton)
        // The send screen is ready once it has loaded 14 contacts, the same 14 numbers checked in
        // the stored message below.
        waitFor { voice.screen() is SendVoiceFragment && (voice.screen() as SendVoiceFragment).mValues.size == 14 }

        voice.screen().click(R.id.buttonSelectUsers)
        waitFor { voice.screen() is SelectUserFragment }
        val users = voice.screen().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { users.adapter!!.itemCount == 3 }
        val done = voice.screen().requireView().findViewById<View>(R.id.appCompatButton)
        assertFalse(done.isEnabled)
        assertEquals("George Mathew", users.row(1).findViewById<TextView>(R.id.textViewName).text.toString())
        users.row(1).performClick()
        assertTrue(done.isEnabled)
        done.performClick()
        waitFor { voice.screen() is SendVoiceFragment }
        assertEquals("1 users selected", voice.screen().requireView().findViewById<TextView>(R.id.textViewSelectedUsers).text.toString())

        voice.screen().click(R.id.appCompatButton)
        waitFor { voice.screen() is SuccessMessageFragment }
        val sent = server.table("voice_messages").single().asJsonObject
        assertEquals(2, sent["sender_id"].asInt)
        // The user picked in row 1 is expected under id 3.
        assertEquals(listOf(3), sent["user_ids"].asJsonArray.map { it.asInt })
        assertEquals(List(14) { "5550100199" }, sent["numbers"].asJsonArray.map { it.asString })
        // The voice travels as Base64 and must decode to the exact bytes of the recorded file.
        assertArrayEquals(recording, Base64.getDecoder().decode(sent["voice"].asString))
        val success = voice.screen().requireView()
        success.findViewById<View>(R.id.appCompatImageView).draw(Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888))) // the screen shows the tick
        // Virtual time on the main looper: the success text shows within 500 ms, and the activity
        // finishes after another second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.VISIBLE, success.findViewById<View>(R.id.textViewSuccess).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(voice.isFinishing)
    }

    @Test
    fun recordingWaitsForTheMicrophonePermission() {
        val voice = sendVoice()
        assertFalse(voice.screen().requireView().findViewById<View>(R.id.floatingActionButton).isEnabled)
        // Without RECORD_AUDIO the record button stays disabled and the activity requests it,
        // leaving RecordVoiceFragment on screen.
        assertTrue(Manifest.permission.RECORD_AUDIO in shadowOf(voice).lastRequestedPermission.requestedPermissions)
        assertTrue(voice.screen() is RecordVoiceFragment)
    }

    @Test
    fun thePreviewShowsTheRecordingsLengthAndItsClockRunsOnlyWhileItPlays() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val voice = sendVoice()
        voice.navController.navigate(R.id.PlayVoiceFragment, bundleOf("output_uri" to recording(voice)))
        frames()
        val preview = voice.screen() as PlayVoiceFragment
        val screen = preview.requireView()
        // The 3000 ms duration shows as 00:03 and becomes the seek bar's maximum, so the bar moves
        // in milliseconds; 1100 ms of play below shows as 00:01.
        assertEquals("00:03", screen.findViewById<TextView>(R.id.textViewTotalTime).text.toString())
        assertEquals(3000, screen.findViewById<SeekBar>(R.id.appCompatSeekBar).max)

        preview.click(R.id.imageViewPlay)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals("00:01", screen.findViewById<TextView>(R.id.textViewTime).text.toString())
        preview.click(R.id.imageViewPlay) // paused: the clock stops asking the time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // ZERO means nothing is scheduled on the main looper, so after the pause no clock update
        // is still posted.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun leavingTheSendScreenBeforeTheServerReplies() {
        val voice = sendVoice()
        voice.navController.navigate(R.id.SendVoiceFragment, bundleOf("output_uri" to recording(voice)))
        waitFor { (voice.screen() as? SendVoiceFragment)?.mValues?.size == 14 }
        voice.screen().click(R.id.appCompatButton) // to the contacts, all checked
        // Back is pressed right after the send click, and pending transactions are run so the
        // screen is gone before the reply.
        voice.onBackPressed()
        (voice.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager
            .executePendingTransactions() // left before the reply
        val http = APIClient.getClient(voice)!!.callFactory() as OkHttpClient
        // Waits for OkHttp to finish the send call, then checks that the server stored one message
        // and that the app is back on RecordVoiceFragment.
        waitFor { http.dispatcher().runningCallsCount() == 0 }
        frames()
        assertEquals(1, server.table("voice_messages").size())
        assertTrue(voice.screen() is RecordVoiceFragment)
    }

    /** A recording in the app's cache, as the recorder leaves it; its address. */
    private fun recording(voice: SendVoiceActivity) = Uri.fromFile(File(voice.cacheDir, "voice.wav").apply { writeBytes(ByteArray(44)) }).toString()
}
