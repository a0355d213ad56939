/*
 * Shows the user's buses on a map and keeps their positions current by polling a live-data
 * service. onCreate sets up the bottom sheet and calls getMyBus. Only a successful bus list leads
 * to setUpMap, and its onMapReady starts the handler loop that runs r. Each poll fetches
 * vehicleList, joins it with myBusses by imeino, and lets showVehicleMarker add a marker per new
 * vehicle or slide and rotate existing ones. selected_bus, set by marker taps, decides which bus
 * the camera follows and the bottom sheet shows. stoptracking, set in onDestroy, ends the loop at
 * its next run.
 */
package com.valvirix.sactin.BusTrack

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetTransportDetails
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.material.bottomsheet.BottomSheetBehavior
import es.dmoral.toasty.Toasty
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TrackMapActivity : AppCompatActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    /**
     * Set true by a running rotation's frames and false once it finishes; while it is true,
     * further rotateMarker calls do nothing.
     */
    private var isMarkerRotating: Boolean = false
    /**
     * One of the three rotationType codes in rotateMarker, together with START_360_END_ROTATION
     * and END_360_START_ROTATION.
     */
    val NORMAL_ROTATION = 0
    /**
     * Uptime in ms at the start of the latest request; the getBusLocation callbacks subtract it to
     * work out how long to wait before the next poll.
     */
    var REQ_START_TIME = 0L

    /**
     * Last camera bearing and zoom captured by the camera move listener, reused whenever the
     * camera follows the selected bus so the user's zoom and rotation carry over.
     */
    private var mBearing: Float = 0f
    private var mZoom: Float = 18f
    /**
     * Set only by onMarkerClick; compared by imeino, so it keeps matching the bus after the
     * per-poll copies are rebuilt.
     */
    var selected_bus: BusMarkerModel? = null
    var stoptracking = false
    /**
     * Length in ms of one marker slide in changePositionSmoothly.
     */
    val MOVE_ANIMATION_DURATION = 8000L
    val ROTATE_ANIMATION_DURATION = 2500L // in milliseconds
    /**
     * Minimum spacing in ms between the starts of two polls.
     */
    val REQUEST_UPDATE_DURATION = 2000L // in milliseconds

    val REQUEST_PERMISSION_LOCATION = 1

    /**
     * Live data from the latest successful poll, replaced as a whole each time.
     */
    var vehicleList: ArrayList<VehicleModel> = arrayListOf()
    /**
     * One entry per marker added to the map, found by imeino; the entry's marker is reused on
     * later polls instead of adding a new one.
     */
    var activeVehicles: ArrayList<BusMarkerModel> = arrayListOf()
    /**
     * Buses this user may track, filled once by getMyBus.
     */
    var myBusses: ArrayList<BusModel> = arrayListOf()
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so r
     * runs on the UI thread.
     */
    val handler = Handler()
    /**
     * Does not repost itself; only the getBusLocation callbacks schedule the next run, so at most
     * one poll request is in flight at a time.
     */
    val r: Runnable = Runnable {
        if (!stoptracking){
            getBusLocation()
        }
    }

    /**
     * mMap is lateinit and is assigned in onMapReady; reading it before then throws, which is why
     * marker drawing only starts after the map is ready.
     */
    companion object{
        private lateinit var mMap: GoogleMap
        var line: Polyline? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_track)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)
        val bottomSheetBehaviour = BottomSheetBehavior.from(findViewById<CardView>(R.id.bottom_sheet))
        bottomSheetBehaviour.isHideable = false
        // Heights are zero until layout, so the peek height is computed in a post. Example: header
        // 120 px + top padding 16 + extra 24.5 cut to 24 gives 160.
        findViewById<ConstraintLayout>(R.id.layout_sheet_header).post {
            bottomSheetBehaviour.setPeekHeight(
                findViewById<ConstraintLayout>(R.id.layout_sheet_header).height + findViewById<CardView>(R.id.bottom_sheet).paddingTop + resources.getDimension(R.dimen.peek_height_extra)
                    .toInt()
            )
        }
        // Starts the chain: bus list, then map, then polling.
        getMyBus()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns true below API 23 or when already granted; otherwise starts the system request,
     * returns false, and the answer arrives in onRequestPermissionsResult.
     */
    fun checkPermissionForLocation(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION),
                    REQUEST_PERMISSION_LOCATION
                )
                return false
            } else {
                return true
            }
        } else {
            return true
        }
    }


    /**
     * The dialog cannot be dismissed by tapping outside. "Yes" opens location settings with
     * request code 11, and "No" closes this screen.
     */
    private fun buildAlertMessageNoGps() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
            .setCancelable(false)
            .setPositiveButton("Yes") { dialog, id ->
                startActivityForResult(
                    Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    11
                )
            }
            .setNegativeButton(
                "No"
            ) { dialog, id ->
                dialog.cancel()
                finish()
            }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Only a grant is acknowledged; a denial or an empty result does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_PERMISSION_LOCATION -> {
                if (grantResults.isNotEmpty() && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The map must be stored before startTracking, because every marker and camera call in
     * showVehicleMarker goes through mMap.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        googleMap.setOnMarkerClickListener(this)
        startTracking()

    }

    /**
     * getMapAsync returns at once; onMapReady is called later with the map.
     */
    @SuppressLint("MissingPermission")
    fun setUpMap() {
        val mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    fun startTracking() {
        // A zero delay runs r on the handler's next turn rather than inline.
        handler.postDelayed(r, 0)
    }


    /**
     * Joins the poll results with myBusses by imeino, then for each joined bus either creates its
     * marker or moves the existing one and drives the camera and bottom sheet.
     */
    fun showVehicleMarker() {
        var joindVehicleList: ArrayList<BusModel> = arrayListOf()
        for (myBus in myBusses) {
            var temp_vehicle: VehicleModel? = null
            // The first vehicle with a matching imeino wins; buses with no live entry are left out
            // this round.
            for (vehicle in vehicleList) {
                if (myBus.imeino == vehicle.imeino) {
                    temp_vehicle = vehicle
                    break
                }
            }
            if (temp_vehicle != null) {
                joindVehicleList.add(myBus.copy(vehicle_details = temp_vehicle))
            }
        }

        // With no matches, no marker or camera change happens this poll.
        if (joindVehicleList.size == 0){
            return
        }

        // Counts the joined buses processed so far, so only the first one can set the initial
        // camera when nothing is selected.
        var index = 0
        for (vehicle in joindVehicleList) {
            val vehicle = vehicle.copy()
            val modal = activeVehicles.find {
                it.vehicle.imeino == vehicle.imeino
            }
            // Refreshes the sheet on every poll for the selected bus, even when it has not moved
            // far enough to animate.
            if (selected_bus != null && selected_bus!!.vehicle.imeino == vehicle.imeino) {
                updateBottomSheetData(vehicle)
            }
            val latLng = LatLng(
                vehicle.vehicle_details.latitude,
                vehicle.vehicle_details.longitude
            )
            // A bus seen for the first time gets a flat marker centred on its position, so
            // rotation turns it about its middle.
            if (modal == null) {
                val icon = BitmapDescriptorFactory.fromResource(R.drawable.bus_top)
                val marker = mMap.addMarker(
                    MarkerOptions().position(latLng)
                        .title("Your Location")
                        .icon(icon)
                        .anchor(0.5f, 0.5f)
                        .flat(true)
                )
                // The title is replaced with imeino, overriding the title set in MarkerOptions.
                marker.title = vehicle.imeino
                // previous_latlng starts at the creation point and is the base for the 50 m
                // movement check.
                activeVehicles.add(BusMarkerModel(vehicle, marker, latLng))
                if (selected_bus != null) {
                    if (selected_bus!!.vehicle.imeino == vehicle.imeino) {
                        val cameraPosition = CameraPosition.Builder()
                            .target(selected_bus!!.marker.position).zoom(mZoom)
                            .bearing(mBearing)
                            .build()

                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                    }
                } else if (index == 0) {
                    // Jumps straight to the first bus, then animates to zoom 14 over 1000 ms.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f))
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(14f), 1000, null)
                }
                // Installed again for each new marker; it keeps mZoom and mBearing in step with
                // every camera move.
                mMap.setOnCameraMoveListener {
                    mZoom = mMap.cameraPosition.zoom
                    mBearing = mMap.cameraPosition.bearing
                }
            } else {
                // Only move markers that travelled at least the threshold distance
                if (!checkDistanceLessThanThreshhold(
                        modal.previous_latlng.latitude,
                        modal.previous_latlng.longitude,
                        vehicle.vehicle_details.latitude,
                        vehicle.vehicle_details.longitude
                    )
                ) {
                    // Stored before animating, so the next poll measures from this accepted point.
                    modal.previous_latlng = latLng
                    changePositionSmoothly(modal.marker, latLng)
                    // The heading runs from the marker's position at this moment to the new point,
                    // in degrees clockwise from north.
                    val curr_angle = bearingBetweenLocations(modal.marker.position, latLng).toFloat()
                    rotateMarker(modal.marker, curr_angle)
                    // Only the selected bus pulls the camera, keeping the user's zoom and bearing.
                    if (selected_bus != null) {
                        if (selected_bus!!.vehicle.imeino == modal.vehicle.imeino) {
                            val cameraPosition = CameraPosition.Builder()
                                .target(latLng).zoom(mZoom)
                                .bearing(mBearing)
                                .build()

                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
                        }
                    }
                }
            }
            index++
        }

    }

    /**
     * Copies the text fields of vehicle_details into the sheet; each view is null-checked, so a
     * layout without one of them is skipped rather than crashing.
     */
    fun updateBottomSheetData(vehicle: BusModel) {
        val textViewBusName = findViewById<TextView?>(R.id.textViewBusName)
        if (textViewBusName != null) {
            textViewBusName.text = vehicle.vehicle_details.vehicle_No
        }

        val textViewPlace = findViewById<TextView?>(R.id.textViewPlace)
        if (textViewPlace != null) {
            textViewPlace.text = vehicle.vehicle_details.location
        }

        val textViewStatus = findViewById<TextView?>(R.id.textViewStatus)
        if (textViewStatus != null) {
            textViewStatus.text = vehicle.vehicle_details.status
        }

        val textViewSpeed = findViewById<TextView?>(R.id.textViewSpeed)
        if (textViewSpeed != null) {
            textViewSpeed.text = vehicle.vehicle_details.speed
        }

        val textViewPower = findViewById<TextView?>(R.id.textViewPower)
        if (textViewPower != null) {
            textViewPower.text = vehicle.vehicle_details.power
        }

        val textViewGPS = findViewById<TextView?>(R.id.textViewGPS)
        if (textViewGPS != null) {
            textViewGPS.text = vehicle.vehicle_details.GPS
        }

        val textViewIgnition = findViewById<TextView?>(R.id.textViewIgnition)
        if (textViewIgnition != null) {
            textViewIgnition.text = vehicle.vehicle_details.IGN
        }

        val textViewImeino = findViewById<TextView?>(R.id.textViewImeino)
        if (textViewImeino != null) {
            textViewImeino.text = vehicle.vehicle_details.imeino
        }
    }

    /**
     * Returns true when the two points are under 50 m apart; callers move a marker only on false.
     */
    fun checkDistanceLessThanThreshhold(
        lat1: Double, lng1: Double, lat2: Double, lng2: Double,
    ): Boolean {
        return calculateDistance(LatLng(lat1, lng1), LatLng(lat2, lng2)) < 50
    }

    /**
     * Location labels are only provider names; distanceTo gives metres on the WGS84 ellipsoid.
     */
    fun calculateDistance(latlngA: LatLng, latlngB: LatLng): Float {
        val locationA = Location("point A").also {
            it.latitude = latlngA.latitude
            it.longitude = latlngA.longitude
        }
        val locationB = Location("point B").also {
            it.latitude = latlngB.latitude
            it.longitude = latlngB.longitude
        }
        return locationA.distanceTo(locationB)
    }

    /**
     * Initial great-circle bearing from the first point to the second. atan2 gives -180..180, and
     * adding 360 then taking % 360 maps it to 0 up to but not including 360. Example: (0,0) to
     * (0,1) gives y = sin 1°, x = 0, so 90°.
     */
    private fun bearingBetweenLocations(latLng1: LatLng, latLng2: LatLng): Double {
        val PI = 3.14159
        val lat1 = latLng1.latitude * PI / 180
        val long1 = latLng1.longitude * PI / 180
        val lat2 = latLng2.latitude * PI / 180
        val long2 = latLng2.longitude * PI / 180
        val y = sin(long2 - long1) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - (sin(lat1)
                * cos(lat2) * cos(long2 - long1))
        var brng = atan2(y, x)
        brng = Math.toDegrees(brng)// count degrees east of north
        brng = (brng + 360) % 360
        return brng
    }

    val START_360_END_ROTATION = 1
    val END_360_START_ROTATION = 2
    /**
     * Turns the marker to toRotation over ROTATE_ANIMATION_DURATION in 16 ms frames on its own
     * handler, picking a path that may cross 0/360.
     */
    private fun rotateMarker(
        marker: Marker,
        toRotation: Float
    ) {
        if (!isMarkerRotating) {
            val handler = Handler()
            val start = SystemClock.uptimeMillis()
            val startRotation = marker.rotation
            val duration = ROTATE_ANIMATION_DURATION
            var rotationType = 0
            var weightFirst: Float = 0.0F
            var weightSecond: Float = 0.0F

            // Differences within ±180 interpolate directly. From 10 to 350 the difference is -340,
            // so the marker turns back through 0. From 350 to 10 it is +340, so it turns forward
            // through 360.
            if ((startRotation - toRotation <= 180 && startRotation - toRotation >= -180)) {
                rotationType = NORMAL_ROTATION
            } else if (startRotation - toRotation < -180) {
                // rotation passes 360 going backwards
                var diff_angle = (360 - toRotation)
                val diff_rotation = diff_angle + (startRotation)
                // Example 10 to 350: diff_angle 10 and diff_rotation 20 give weights 0.5 and 0.5.
                weightFirst = startRotation / diff_rotation
                weightSecond = diff_angle / diff_rotation
                rotationType = END_360_START_ROTATION

            } else {
                // rotation passes 360 going forwards
                var diff_angle = (360 - startRotation)
                val diff_rotation = diff_angle + (toRotation)
                weightFirst = diff_angle / diff_rotation
                weightSecond = toRotation / diff_rotation
                rotationType = START_360_END_ROTATION
            }
            val interpolator = LinearInterpolator()
            Log.d("marker_rotation", toRotation.toString())
            handler.post(object : Runnable {
                override fun run() {
                    isMarkerRotating = true
                    val elapsed: Long = SystemClock.uptimeMillis() - start
                    // LinearInterpolator passes the input through, so t is the elapsed fraction of
                    // the duration.
                    val t = interpolator.getInterpolation(
                        elapsed.toFloat()
                                / duration
                    )

                    val newRotation: Float
                    if (rotationType == NORMAL_ROTATION) {
                        newRotation = t * toRotation + (1 - t) * startRotation
                    } else if (rotationType == END_360_START_ROTATION) {
                        // With 10 to 350 and weights of 0.5: in the first half the rotation falls
                        // from 10 to 0, and in the second half u = (t - 0.5) / 0.5 takes it from
                        // 360 down to 350.
                        if (t >= weightSecond) {
                            newRotation =
                                t.plus(-weightFirst)
                                    .times(1 / weightSecond)
                                    .times(toRotation)
                                    .plus(
                                        (1).minus(t.plus(-weightFirst).times(1 / weightSecond)).times(
                                            360
                                        )
                                    )
                        } else {
                            newRotation = t.times(1 / weightFirst).times(0).plus(
                                (1).minus(t.times(1 / weightFirst)).times(
                                    startRotation
                                )
                            )
                        }
                    } else if (rotationType == START_360_END_ROTATION) {
                        // With 350 to 10 and weights of 0.5: in the first half the rotation rises
                        // from 350 to 360, and in the second half it goes from 0 to 10.
                        if (t >= weightSecond) {
                            newRotation =
                                t.plus(-weightFirst).times(1 / weightSecond).times(
                                    toRotation
                                )
                        } else {
                            newRotation = t.times(1 / weightFirst).times(360).plus(
                                (1).minus(t.times(1 / weightFirst)).times(
                                    startRotation
                                )
                            )
                        }
                    } else {
                        newRotation = t * toRotation + (1 - t) * startRotation
                    }
                    // Values below -180 are halved before being applied; all others pass through
                    // unchanged.
                    marker.rotation = if (-newRotation > 180) newRotation / 2 else newRotation

                    // Frames continue every 16 ms until t reaches 1, then the flag clears so later
                    // rotations can start.
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16)
                    } else {
                        isMarkerRotating = false
                    }
                }
            })
        }
    }


    /**
     * Slides a marker to newLatLng over MOVE_ANIMATION_DURATION. The latitude and longitude
     * offsets are taken once from the marker's current position, and each animator frame hands
     * them to TrackMapActivityChangePositionSmoothlyClosure. A null marker does nothing.
     */
    fun changePositionSmoothly(myMarker: Marker?, newLatLng: LatLng) {
        if (myMarker == null) {
            return
        }

        val valueAnimator = ValueAnimator.ofFloat(0f, 100f)
        // Holder shared with the update listener across frames, starting at 0.
        val prevTime = AtomicReference<Float?>(0.0f)

        val lat = newLatLng.latitude - myMarker.position.latitude
        val lng = newLatLng.longitude - myMarker.position.longitude

        valueAnimator.duration = MOVE_ANIMATION_DURATION

        valueAnimator.addUpdateListener(TrackMapActivityChangePositionSmoothlyClosure(prevTime, myMarker, lat, lng))
        valueAnimator.start()
    }

    /**
     * One poll step. It stamps the start time, requests live data, and on success replaces
     * vehicleList and redraws. Either callback schedules the next r so that poll starts are at
     * least REQUEST_UPDATE_DURATION apart.
     */
    private fun getBusLocation() {
        REQ_START_TIME = SystemClock.uptimeMillis()
        Log.d("time start", REQ_START_TIME.toString())
        val get_bus_location_api: APIInterface =
            APIClient.getInstance()!!.trackClient!!.create(APIInterface::class.java)
        val call: Call<APIInterface.Model.GetBusLocationResult> =
            get_bus_location_api.getBusLocation(
                "getLiveData", "Kerala", "YOUR_PASSWORD", "Kerala", "json"
            )
        call.enqueue(object :
            Callback<APIInterface.Model.GetBusLocationResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetBusLocationResult>,
                response: Response<APIInterface.Model.GetBusLocationResult>
            ) {
                // A non-success status keeps the old vehicleList and leaves the markers unchanged.
                if (response.isSuccessful) {
                    vehicleList = response.body()!!.root.vehicleData
                    showVehicleMarker()
                }
                val currTime = SystemClock.uptimeMillis() - REQ_START_TIME
                Log.d("time elapsed", (currTime).toString())
                // Example: a reply after 700 ms waits 1300 ms more, while one after 2600 ms polls
                // again at once.
                if (currTime > REQUEST_UPDATE_DURATION) {
                    handler.postDelayed(r, 0)
                } else {
                    handler.postDelayed(r, REQUEST_UPDATE_DURATION - currTime)
                }
            }

            // Reschedules just as onResponse does, so network errors do not end the loop.
            override fun onFailure(
                call: Call<APIInterface.Model.GetBusLocationResult>,
                t: Throwable
            ) {
                call.cancel()
                val currTime = SystemClock.uptimeMillis() - REQ_START_TIME
                if (currTime > REQUEST_UPDATE_DURATION) {
                    handler.postDelayed(r, 0)
                } else {
                    handler.postDelayed(r, REQUEST_UPDATE_DURATION - currTime)
                }
            }
        })
    }


    /**
     * Chooses allVehicles for principal users and transportDetails otherwise; both return
     * GetTransportDetails. Only a successful reply sets up the map, so on failure no tracking ever
     * starts.
     */
    private fun getMyBus() {
        val mContext: Context = this
        REQ_START_TIME = SystemClock.uptimeMillis()
        Log.d("time start", REQ_START_TIME.toString())
        val apiService: APIInterface
        var call: Call<APIInterface.Model.GetTransportDetails>
        if (SharedPrefManager.getInstance(mContext).user.isUserPrincipal) {
            apiService =
                APIClient.getInstance()!!.getClient(mContext).create(APIInterface::class.java)
            call = apiService.allVehicles
        } else {
            apiService =
                APIClient.getInstance()!!.getClient(mContext).create(APIInterface::class.java)
            call = apiService.transportDetails
        }

        call.enqueue(object : Callback<GetTransportDetails> {
            override fun onResponse(
                call: Call<GetTransportDetails>,
                response: Response<GetTransportDetails>
            ) {
                if (response.isSuccessful) {
                    myBusses = response.body()!!.data
                    setUpMap()
                } else {
                    Toasty.warning(
                        this@TrackMapActivity,
                        "Currently not using any bus service",
                        Toast.LENGTH_SHORT, true
                    ).show()
                }
            }

            override fun onFailure(call: Call<GetTransportDetails>, t: Throwable) {
                call.cancel()
                Toasty.error(
                    this@TrackMapActivity,
                    getString(R.string.no_network_message),
                    Toast.LENGTH_SHORT, true
                ).show()
            }
        })
    }

    /**
     * A pending r still runs once but then sees the flag and exits. A poll already in flight posts
     * r again, which also exits.
     */
    override fun onDestroy() {
        super.onDestroy()
        stoptracking = true
    }

    /**
     * Looks up the tapped marker among activeVehicles; a marker not found there clears
     * selected_bus. Returning true consumes the click, so the info window is shown here directly.
     * The zoom resets to 18 while the current bearing is kept.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (marker == null) {
            return false
        }
        selected_bus = activeVehicles.find { it.marker == marker }
        if (selected_bus != null) {
            val cameraPosition = CameraPosition.Builder()
                .target(selected_bus!!.marker.position).zoom(18f)
                .bearing(mBearing)
                .build()

            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))

            selected_bus!!.marker.showInfoWindow()
            updateBottomSheetData(selected_bus!!.vehicle)
            // The sheet is made visible, and its peek height is recomputed after layout as in
            // onCreate.
            val sheet = findViewById<CardView>(R.id.bottom_sheet)
            sheet.visibility = View.VISIBLE
            val bottomSheetBehaviour = BottomSheetBehavior.from(findViewById<CardView>(R.id.bottom_sheet))
            findViewById<ConstraintLayout>(R.id.layout_sheet_header).post {
                bottomSheetBehaviour.setPeekHeight(
                    findViewById<ConstraintLayout>(R.id.layout_sheet_header).height + findViewById<CardView>(R.id.bottom_sheet).paddingTop + resources.getDimension(
                        R.dimen.peek_height_extra
                    )
                        .toInt()
                )
            }
        }
        return true
    }

}
