/*
 * Shows the buses passed under "vehicles" on a Google map and keeps their markers in step through
 * a polling loop. onActivityCreated reads the buses, wires the toolbar and a bus list whose taps
 * open a route's students, then asks for the map. onMapReady stores the map in the shared mMap and
 * starts the loop by posting poll. Each poll fetches live data, matches rows to buses by IMEI,
 * adds a marker the first time a bus is seen and afterwards animates it once it has moved 50 m or
 * more. onDestroyView stops the loop and drops the markers.
 */
package com.valvirix.sactin.BusTrack

import android.animation.ValueAnimator
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import java.util.concurrent.atomic.AtomicReference

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The live map of the buses that MapHomeFragment hands on ("vehicles"): it polls the GPS vendor and
 *  moves each bus's marker to the position that the vendor reports for the bus's IMEI. */
class TrackBusMapFragment : Fragment(), OnMapReadyCallback {
    companion object {
        /**
         * In the companion, so every instance shares it and the last map to become ready wins.
         * Polling starts only in onMapReady, after it is set, so showBusses never reads it
         * uninitialised.
         */
        lateinit var mMap: GoogleMap
    }

    interface OnListClickListener {
        fun onListClick(item: BusModel)
    }

    /**
     * How long a marker glides to a new position. This is longer than the poll interval, so a new
     * move can arrive before the last one ends; changePositionSmoothly ends the old one first.
     */
    val MOVE_ANIMATION_DURATION = 8000L
    /**
     * Target time between the starts of two polls, not the gap after a reply.
     */
    val REQUEST_UPDATE_DURATION = 2000L // in milliseconds

    var busses: ArrayList<BusModel> = ArrayList()
    /**
     * At most one animator per marker. A finished one stays in the map until that marker's next
     * move removes it.
     */
    private val moves = HashMap<Marker, ValueAnimator>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The same Runnable is posted every time, so removeCallbacks(poll) can cancel whichever poll
     * is pending.
     */
    private val poll = Runnable { getBusLocation() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_track_bus_map, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast cannot check the element type; a list holding something else fails only when an
        // element is used.
        @Suppress("UNCHECKED_CAST")
        busses = requireArguments().getSerializable("vehicles") as ArrayList<BusModel>

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbarLayout)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        toolbar.inflateMenu(R.menu.menu_map_type)
        toolbar.setOnMenuItemClickListener(TrackBusMapFragmentOnActivityCreatedClosure2)

        // the bottom sheet lists the buses; a bus opens the students of its route
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            VehiclesAdapter(busses, object : OnListClickListener {
                override fun onListClick(item: BusModel) {
                    // Hands the tapped bus's studentid to the route's students screen as "id".
                    findNavController().navigate(
                        R.id.studentsListRouteFragment,
                        bundleOf("id" to item.studentid),
                        navOptions(TrackBusMapFragmentOptionsClosure)
                    )
                }
            })
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        googleMap.setInfoWindowAdapter(CustomMarkerInfoWindowView(requireActivity()))
        // Posting rather than calling directly keeps every poll on the handler, so removeCallbacks
        // in onDestroyView covers the first one too.
        handler.post(poll)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacks(poll)
        busses.forEach { it.marker = null } // the markers go with the map; the next view's map gets its own
    }

    private fun getBusLocation() {
        val start = SystemClock.uptimeMillis()
        // Subtracts the request's time from the interval so polls start about 2000 ms apart. A
        // reply after 600 ms waits 1400 ms more. A reply after 2500 ms gives a negative delay,
        // which the handler runs as soon as it can.
        val next = { handler.postDelayed(poll, REQUEST_UPDATE_DURATION - (SystemClock.uptimeMillis() - start)) }
        APIClient.getInstance()!!.trackClient!!.create(APIInterface::class.java)
            .getBusLocation("getLiveData", "Kerala", "YOUR_PASSWORD", "Kerala", "json")
            .enqueue(object : Callback<APIInterface.Model.GetBusLocationResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetBusLocationResult>,
                    response: Response<APIInterface.Model.GetBusLocationResult>
                ) {
                    // A reply after onDestroyView neither draws nor schedules another poll, which
                    // ends the loop.
                    if (view == null) return
                    if (response.isSuccessful) showBusses(response.body()!!.root.vehicleData)
                    // Unsuccessful replies still schedule the next poll, so the loop keeps going
                    // through server errors.
                    next()
                }

                override fun onFailure(call: Call<APIInterface.Model.GetBusLocationResult>, t: Throwable) {
                    // A network failure retries on the same schedule while the view exists.
                    if (view != null) next()
                }
            })
    }

    /** Joins the vendor's rows to the buses by IMEI. A bus that the vendor has no position for keeps its last marker. */
    private fun showBusses(rows: List<VehicleModel>) {
        // True only while no bus has a marker, that is, on the first reply that matches anything.
        // It turns false after the first new marker, so later new markers leave the camera alone.
        var centre = busses.none { it.marker != null } // the map opens on the first bus found
        for (bus in busses) {
            // A bus with no row is skipped. If several rows share an IMEI, the first one is used.
            val row = rows.find { it.imeino == bus.imeino } ?: continue
            bus.vehicle_details = row
            val latLng = LatLng(row.latitude, row.longitude)
            val marker = bus.marker
            if (marker == null) {
                // Flat and anchored at its centre, so the bus icon lies on the map with its middle
                // on the position.
                bus.marker = mMap.addMarker(
                    MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_top))
                        .anchor(0.5f, 0.5f).flat(true)
                ).apply { tag = bus.vehicle_no } // what the info window shows
                // Records where the marker was last sent, not where an animation currently has it.
                bus.previous_latlong = latLng
                if (centre) mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f))
                centre = false
            } else if (distance(bus.previous_latlong!!, latLng) >= 50) {
                bus.previous_latlong = latLng
                changePositionSmoothly(marker, latLng)
            }
        }
    }

    private fun distance(a: LatLng, b: LatLng): Float {
        val result = FloatArray(1)
        // Writes the distance in metres into result[0]; bearings are written only when the array
        // is longer.
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, result)
        return result[0]
    }

    /** Moves [marker] to [latLng] in MOVE_ANIMATION_DURATION, from where its unfinished move would have left it. */
    private fun changePositionSmoothly(marker: Marker, latLng: LatLng) {
        // end() gives the old animator's listener its final value once more before it stops, so
        // the deltas below are measured from marker.position after that.
        moves.remove(marker)?.end()
        // Runs 0 to 100 over MOVE_ANIMATION_DURATION. The listener gets the marker, a starting
        // value of 0 in an AtomicReference, and the latitude and longitude differences still to
        // cover.
        moves[marker] = ValueAnimator.ofFloat(0f, 100f).apply {
            duration = MOVE_ANIMATION_DURATION
            addUpdateListener(
                TrackBusMapFragmentChangePositionSmoothlyClosure(
                    AtomicReference<Float?>(0f), marker,
                    latLng.latitude - marker.position.latitude, latLng.longitude - marker.position.longitude
                )
            )
            start()
        }
    }
}
