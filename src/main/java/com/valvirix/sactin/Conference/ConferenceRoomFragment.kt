/*
 * Runs a video conference room screen that publishes the local camera and shows remote
 * participants in a paged grid. On activity creation it reads the student and room id from the
 * fragment arguments, builds the grid, then creates a MyConferenceManager with the renderer and
 * adapter and joins the room. The grid has to exist first because its adapter is handed to the
 * manager. The fragment is also the manager's IWebRTCListener, so connection callbacks come back
 * here; most are only logged and errors are toasted. Leaving pops the back stack, and onDestroy
 * then leaves the conference.
 */
package com.valvirix.sactin.Conference

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SnapToBlock
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.tabs.TabLayout
import de.tavendo.autobahn.WebSocket
import io.antmedia.webrtcandroidframework.IWebRTCListener
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

class ConferenceRoomFragment : Fragment(), IWebRTCListener {
    private var conferenceManager: MyConferenceManager? = null
    var playersAdapter: PlayersAdapter? = null
    private lateinit var publishViewRenderer: SurfaceViewRenderer
    private lateinit var publisherView: LinearLayout

    private var student: StudentModel? = null
    /**
     * The grid has ROW_SPAN rows, and a page holds ROW_SPAN * COLUMN_SPAN cells, so 4 players per
     * tab.
     */
    private val ROW_SPAN = 2
    private val COLUMN_SPAN = 2
    private var room_id: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_conference_room, container, false)
        publishViewRenderer = view.findViewById(R.id.publish_view_renderer)
        // ASPECT_FIT keeps the whole local frame visible, letterboxing it instead of cropping.
        publishViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        publisherView = view.findViewById(R.id.publisherView)
        // Puts this SurfaceView's surface above other surfaces so the local preview is not hidden
        // behind the remote renderers.
        publishViewRenderer.setZOrderOnTop(true)
        // Flips layoutOptions between VISIBLE and GONE on every focus change, whether focus is
        // gained or lost.
        view.setOnFocusChangeListener { v, hasFocus ->
            if (requireView().findViewById<LinearLayout>(R.id.layoutOptions).visibility == View.VISIBLE){
                requireView().findViewById<LinearLayout>(R.id.layoutOptions).visibility = View.GONE
            }else{
                requireView().findViewById<LinearLayout>(R.id.layoutOptions).visibility = View.VISIBLE
            }
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments nothing is set up: the manager stays null, nothing is joined and the
        // leave button gets no listener.
        val mArgs = arguments ?: return
        // Throws if "student" is absent or holds another type.
        student = (mArgs.getSerializable("student")) as StudentModel
        // Falls back to an empty room id when "room_id" is missing.
        room_id = mArgs.getString("room_id", "")
        // This must run before the manager is built, because playersAdapter is passed to it; if
        // context is null the adapter stays null.
        context?.let { mContext -> initializePlayerGrid(mContext) }
        val mActivity = activity
        if (mActivity != null) {
            val intent = mActivity.intent!!
            // The flag is written to the activity's intent before that same intent is passed to
            // the manager below.
            intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", true)

            conferenceManager = MyConferenceManager(
                context,
                this,
                mActivity.intent!!,
                APIClient.WEBRTC_BASE_URL,
                this.room_id,
                publishViewRenderer,
                playersAdapter,
                null,
                MyConferenceManager.TYPE_CONFERENCE
            )
        }

        // Set before joinConference runs so the camera choice is in place when joining starts.
        conferenceManager?.setOpenFrontCamera(true)
        joinConference()
        
        // Setup leave button click listener
        requireView().findViewById<ImageView>(R.id.imageViewLeave).setOnClickListener {
            // Popping the back stack destroys this fragment, and onDestroy then leaves the
            // conference.
            findNavController().popBackStack()
        }
    }

    private fun initializePlayerGrid(mContext: Context) {
        playersAdapter = PlayersAdapter(
            mContext,
            requireView().findViewById(R.id.recyclerViewPlayers),
            requireView().findViewById(R.id.tablayout),
            ROW_SPAN,
            COLUMN_SPAN
        )
        // A horizontal grid with ROW_SPAN rows fills column by column and scrolls sideways.
        val gridLayoutManager =
            GridLayoutManager(mContext, ROW_SPAN, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPlayers).layoutManager =
            gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPlayers).adapter = playersAdapter
        val snapHelper = SnapToBlock(COLUMN_SPAN)
        snapHelper.attachToRecyclerView(requireView().findViewById(R.id.recyclerViewPlayers))
        snapHelper.setSnapBlockCallback(object : SnapToBlock.SnapBlockCallback {
            override fun onBlockSnap(snapPosition: Int) {
                Log.d("snap", "Snapping: $snapPosition")
                requireView().findViewById<TabLayout>(R.id.tablayout)?.let {
                    // Maps an item position to its tab page; with 4 cells per page, position 5
                    // gives 5 / 4 = 1, the second tab.
                    val currentPage: Int = snapPosition / (ROW_SPAN * COLUMN_SPAN)
                    val tab = it.getTabAt(currentPage)
                    tab?.select()
                }
            }

            // Repeats the same page mapping, so the tab matches whichever of the two snap
            // callbacks reports last.
            override fun onBlockSnapped(snapPosition: Int) {
                Log.d("snap", "Snapped: $snapPosition")
                requireView().findViewById<TabLayout>(R.id.tablayout)?.let {
                    val currentPage: Int = snapPosition / (ROW_SPAN * COLUMN_SPAN)
                    val tab = it.getTabAt(currentPage)
                    tab?.select()
                }
            }
        })
    }

    fun joinConference() {
        // Throws if the manager was never created; the isJoined check stops a second call from
        // rejoining.
        if (!conferenceManager!!.isJoined()) {
            conferenceManager!!.joinTheConference()
        }
    }

    override fun onPlayStarted() {
        Log.w(javaClass.simpleName, "onPlayStarted")
    }

    override fun onPublishStarted() {
        // Shows the local preview container only after publishing has begun.
        publisherView.visibility = View.VISIBLE
        Log.w(javaClass.simpleName, "onPublishStarted")
    }

    override fun onPublishFinished() {

        Log.w(javaClass.simpleName, "onPublishFinished")
    }

    override fun onPlayFinished() {
        Log.w(javaClass.simpleName, "onPlayFinished")
    }

    override fun noStreamExistsToPlay() {
        Log.w(javaClass.simpleName, "noStreamExistsToPlay")
    }

    override fun onTrackList(tracks: Array<String>) {
    }

    override fun onBitrateMeasurement(
        streamId: String?,
        targetBitrate: Int,
        videoBitrate: Int,
        audioBitrate: Int
    ) {
        TODO("Not yet implemented")
    }

    /**
     * While the fragment is detached, context is null and the error is dropped without a toast.
     */
    override fun onError(description: String) {
        context?.let {
            Toast.makeText(it, "Error: $description", Toast.LENGTH_LONG).show()
        }
    }

    override fun onSignalChannelClosed(code: WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification) {
        Log.w(javaClass.simpleName, "channel closed")
    }

    override fun onDisconnected() {
        Log.w(javaClass.simpleName, "disconnected")
    }

    override fun onIceConnected() {
        Log.w(javaClass.simpleName, "iceconnected")
    }

    override fun onIceDisconnected() {
        Log.w(javaClass.simpleName, "icedisconnected")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The safe call does nothing when no manager was ever created.
     */
    override fun onDestroy() {
        // Disconnect from the conference when fragment is destroyed
        conferenceManager?.leaveFromConference()
        super.onDestroy()
    }

    private fun startScreenCapture() {
        // Asks the system for screen-capture permission; the answer is delivered to
        // onActivityResult with CAPTURE_PERMISSION_REQUEST_CODE.
        val mediaProjectionManager =
            context?.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(
            mediaProjectionManager.createScreenCaptureIntent(),
            CAPTURE_PERMISSION_REQUEST_CODE
        )
    }

    companion object {
        const val CAPTURE_PERMISSION_REQUEST_CODE = 1

        /**
         * The returned fragment has no arguments, so onActivityCreated returns early unless
         * arguments are set before it is shown.
         */
        fun newInstance(): ConferenceRoomFragment {
            return ConferenceRoomFragment()
        }
    }
}
