/*
 * Runs a press-and-hold voice recording screen. Pressing the button starts an Mp3Recorder on a
 * fixed file in the app's external files directory. Releasing stops it and navigates to the
 * playback destination with that file's URI. The button stays disabled until the permission check
 * passes, either right away or later in onRequestPermissionsResult. While recording, a chronometer
 * runs and the prompt cycles through dotted text. The `state` flag links start and stop: only a
 * successful start sets it, so a release with no active recording shows a toast instead of
 * navigating.
 */
package com.valvirix.sactin.VoiceMessage

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import java.io.IOException

class RecordVoiceFragment : Fragment() {

    /**
     * Target file for the current recording; null when there is no activity or the directory
     * cannot be created.
     */
    private var output: File? = null
    private var mRecorder: Mp3Recorder? = null
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Picks how many dots the prompt shows; it cycles 0, 1, 2 and is not reset between recordings,
     * so a new recording resumes the cycle where the last one stopped.
     */
    private var mRecordPromptCount = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_record_voice, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Disabled first so the button cannot be used while permission is unknown; if the check
        // below triggers a request, the result callback is what enables it.
        requireView().findViewById<FloatingActionButton>(R.id.floatingActionButton).isEnabled = false
        activity?.let {
            requireView().findViewById<FloatingActionButton>(R.id.floatingActionButton).isEnabled = checkRecordAndStoragePermision(
                it
            )
        }

        // Only ACTION_DOWN and ACTION_UP are consumed (return true); any other action, such as a
        // move, returns false and does not start or stop anything.
        requireView().findViewById<FloatingActionButton>(R.id.floatingActionButton)
            .setOnTouchListener { v, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    val anim: Animation = AnimationUtils.loadAnimation(
                        context,
                        R.anim.recording_zoom
                    )
                    requireView().findViewById<FloatingActionButton>(R.id.floatingActionButton).startAnimation(
                        anim
                    )
                    startRecording()
                    return@setOnTouchListener true
                } else if (event?.action == MotionEvent.ACTION_UP) {
                    val anim =
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.recording_zoom_out
                        )
                    requireView().findViewById<FloatingActionButton>(R.id.floatingActionButton).startAnimation(
                        anim
                    )
                    stopRecording()
                    return@setOnTouchListener true
                }
                false
            }

        requireView().findViewById<ImageView>(R.id.imageViewClose).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun setupRecorder() {
        // The file name is fixed, so every recording overwrites the previous one.
        output = activity?.let { getOutputMediaFile(it, "Voice") }
        mRecorder = Mp3Recorder(output)
    }



    private fun startRecording() {
        // A fresh recorder and file are created on every press, replacing any recorder made
        // earlier by the permission callback.
        setupRecorder()


        // Resetting the base to the current elapsed time makes the display count from zero for
        // each recording.
        requireView().findViewById<Chronometer>(R.id.chronometer)?.base = SystemClock.elapsedRealtime()
        requireView().findViewById<Chronometer>(R.id.chronometer)?.start()

        requireView().findViewById<Chronometer>(R.id.chronometer)?.setOnChronometerTickListener(object :
            Chronometer.OnChronometerTickListener {
            override fun onChronometerTick(chronometer: Chronometer?) {
                // Example: the first tick sees 0 and shows one dot, the second shows two, and the
                // third shows three and sets -1, which the increment below turns back into 0.
                if (mRecordPromptCount == 0) {
                    requireView().findViewById<TextView>(R.id.textViewPromt).text = "Recording ."
                } else if (mRecordPromptCount == 1) {
                    requireView().findViewById<TextView>(R.id.textViewPromt).text = "Recording .."
                } else if (mRecordPromptCount == 2) {
                    requireView().findViewById<TextView>(R.id.textViewPromt).text = "Recording ..."
                    mRecordPromptCount = -1
                }
                mRecordPromptCount++

            }
        })


        // If starting throws, `state` stays false, so the following release shows the toast
        // instead of navigating.
        try {
            mRecorder?.startRecording()
            state = true
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * True only between a successful start and the matching stop.
     */
    private var state = false

    private fun stopRecording() {
        if (state) {
            requireView().findViewById<TextView>(R.id.textViewPromt).text = "Press and hold to start Recording"
            try{
                requireView().findViewById<Chronometer>(R.id.chronometer)?.stop()
                mRecorder?.stopRecording()
                mediaRecorder = null
                state = false
                val bundle = Bundle()
                // The recorded file is passed to the next destination as a string URI under the
                // key "output_uri".
                bundle.putString("output_uri", Uri.fromFile(output).toString())
                val navController = findNavController()
                navController.navigate(R.id.action_RecordVoiceFragment_to_PlayVoiceFragment, bundle, null)
            }catch (e: RuntimeException){
                e.printStackTrace()
            }
        }else Toast.makeText(context, "You are not recording right now!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns true only when neither RECORD_AUDIO nor WRITE_EXTERNAL_STORAGE is denied. Otherwise
     * it requests three permissions with request code 0 and returns false, and the answer arrives
     * later in onRequestPermissionsResult.
     */
    private fun checkRecordAndStoragePermision(context: Activity): Boolean {
        // Checking if the permission is granted or not; requests them if not.
        return if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_DENIED &&
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_DENIED
        ) {
            true
        } else {
            requestPermissions(
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                0
            )
            false
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Calling the super class function
        super.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )

        when (requestCode) {
            // Only the first result, which is RECORD_AUDIO because it comes first in the requested
            // array, decides whether the button is enabled.
            0 -> if (grantResults.isNotEmpty() && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED
            ) {

                // Permission Granted
                requireView().findViewById<FloatingActionButton>(R.id.floatingActionButton).isEnabled = true
                setupRecorder()

            }
        }
    }

    /**
     * Returns the temporary audio file inside the app's external directory,
     * or null if the directory can't be created.
     */
    private fun getOutputMediaFile(context: Context, type: String): File? {
        // Builds the path <external files dir>/<FILE_DIRECTORY_NAME>/<type>, so "Voice" recordings
        // get their own subfolder.
        val mediaStorageDir = File(context.getExternalFilesDir(null), SMSUtils.FILE_DIRECTORY_NAME + File.separator + type)

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs returning false here means the directory could not be created, so there is
            // nowhere to write and null is returned.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(
                    SMSUtils.FILE_DIRECTORY_NAME, "Oops! Failed create " + SMSUtils.FILE_DIRECTORY_NAME + " directory"
                )
                return null
            }
        }
        // Create a media file name
        return File(
            mediaStorageDir.path + File.separator
                    + "AUD_temp.mp3"
        )
    }

    companion object {
        /**
         * Creates the fragment with no arguments; it needs no arguments to work.
         */
        fun newInstance() = RecordVoiceFragment()
    }
}
