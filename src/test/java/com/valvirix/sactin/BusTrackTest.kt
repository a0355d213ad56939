/*
 * Exercises the bus-tracking screens against the test server: BusTrackActivity's home, the live
 * map it navigates to, a route's student list, and TrackMapActivity. openHome opens the hub entry
 * and waits for the heading to leave its loading text. startTrack taps start and waits until every
 * bus has a marker, and shown reads the navigation host's current fragment. Positions are changed
 * on the server with moveDevice, then idleFor advances the main looper's clock so polling and
 * marker moves run. waitFor confirms each new reading arrived before any marker is checked. The
 * last test holds the server's lock, so replies arrive only after the screens have gone.
 */
package com.valvirix.sactin

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.valvirix.sactin.BusTrack.BusTrackActivity
import com.valvirix.sactin.BusTrack.StudentsListRouteFragment
import com.valvirix.sactin.BusTrack.TrackBusMapFragment
import com.valvirix.sactin.BusTrack.TrackMapActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.moveDevice
import java.time.Duration

class BusTrackTest : BackendTest() {
    private val parent = "9000000001"
    private val principal = "9000000003"
    /**
     * Device ids as the server lists them; map.busses reports them back as imeino.
     */
    private val bus1 = "356000000000001"
    private val bus2 = "356000000000002"

    /** Signs in, and starts the hub's entry [title] as the hub does; returns the intent it started. */
    private fun openEntry(mobile: String, title: String) = openFromHub(mobile, if (mobile == parent) 3 else 2, title)

    /** Opens bus tracking from the hub and waits for MapHomeFragment to show its answer. */
    private fun openHome(mobile: String): BusTrackActivity {
        // openEntry gives the parent role 3 and every other mobile role 2.
        val activity = Robolectric.buildActivity(BusTrackActivity::class.java, openEntry(mobile, "Bus tracking")).setup().get()
        // The heading view is null until the home fragment has inflated, and its text starts with
        // "Loading" while the request is pending.
        waitFor { activity.findViewById<TextView?>(R.id.textViewHeading)?.text?.let { it.isNotEmpty() && !it.startsWith("Loading") } == true }
        return activity
    }

    /**
     * The last fragment in the navigation host's child manager is the destination on screen.
     */
    private fun BusTrackActivity.shown() =
        (supportFragmentManager.primaryNavigationFragment as NavHostFragment).childFragmentManager.fragments.last()

    /** Home, then "start track": the live map with the buses handed on, once each has its marker. */
    private fun startTrack(activity: BusTrackActivity): TrackBusMapFragment {
        activity.findViewById<View>(R.id.buttonStartTrack).performClick()
        waitFor { activity.shown() is TrackBusMapFragment }
        val map = activity.shown() as TrackBusMapFragment
        // Markers are set only once the map is ready, so waiting on every bus covers both the map
        // and the bus replies.
        waitFor { map.busses.all { it.marker != null } }
        return map
    }

    /**
     * Moves the looper's virtual clock without sleeping, so network replies still need waitFor.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * The 1e-7 degree tolerance allows for floating-point drift in marker positions.
     */
    private fun assertAt(expected: LatLng, actual: LatLng) {
        assertEquals(expected.latitude, actual.latitude, 1e-7)
        assertEquals(expected.longitude, actual.longitude, 1e-7)
    }

    @Test
    fun homeGivesAParentTheBusOfTheirChildrenAndStartsTheLiveMap() {
        val home = openHome(parent)
        assertEquals("Track School Bus", home.findViewById<TextView>(R.id.textViewHeading).text)
        val map = startTrack(home)
        // both children ride bus 1: it is tracked once, with both names
        assertEquals(listOf(bus1), map.busses.map { it.imeino })
        assertEquals("rahul joseph, riya joseph", map.busses[0].children_names)
    }

    @Test
    fun liveMapMovesEachBusToTheVendorsPositionAndAnAbsentBusKeepsItsMarker() {
        val activity = openHome(principal)
        val map = startTrack(activity)
        // The principal sees all buses; the destructuring needs at least two.
        val (first, second) = map.busses // the principal's: all buses
        assertEquals(listOf(bus1, bus2), map.busses.map { it.imeino })
        // Before any move, bus 1's marker sits at the position the server holds for it.
        assertAt(LatLng(10.1128, 76.5147), first.marker!!.position)

        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("Bus No.2", (list.findViewHolderForAdapterPosition(1)!!.itemView as TextView).text)
        // Opening bus 2's info window fills the bus-number view inside the map fragment's layout.
        second.marker!!.showInfoWindow() // as the map does for a tapped marker
        val mapView = map.childFragmentManager.findFragmentById(R.id.map)!!.requireView()
        assertEquals("KL 40 B 5678", mapView.findViewById<TextView>(R.id.textViewBusNumber).text)

        server.moveDevice(bus1, 10.1150, 76.5200)
        // Changes to the table are made under the server's lock because the server's own thread
        // reads it while answering.
        synchronized(server) { server.table("gps_devices").remove(1) } // bus 2 no longer reports
        // Two seconds let the next poll fire; waitFor then waits for its reply.
        idleFor(2)
        waitFor { first.previous_latlong == LatLng(10.1150, 76.5200) }
        // Nine more seconds let bus 1's marker reach the new position.
        idleFor(9)
        assertAt(LatLng(10.1150, 76.5200), first.marker!!.position)
        // Bus 2, which no longer reports, keeps the marker at its last known position.
        assertAt(LatLng(10.0719, 76.6210), second.marker!!.position)

        activity.findViewById<Toolbar>(R.id.toolbarLayout).menu.performIdentifierAction(R.id.satellite, 0)
        // The satellite menu item sets the type on the fragment's static mMap.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, TrackBusMapFragment.mMap.mapType)
    }

    @Test
    fun aShortMoveLeavesTheMarkerWhereItIs() {
        val map = startTrack(openHome(parent))
        server.moveDevice(bus1, 10.1129, 76.5148) // about 15 m
        idleFor(2)
        // The new reading has reached the bus's details before the marker is checked.
        waitFor { map.busses[0].vehicle_details.latitude == 10.1129 }
        idleFor(9)
        // A move this short is not applied, so the marker stays at the starting position.
        assertAt(LatLng(10.1128, 76.5147), map.busses[0].marker!!.position)
    }

    @Test
    fun trackMapActivityShowsATappedBusAndMovesItsMarker() {
        val activity = Robolectric.buildActivity(TrackMapActivity::class.java, openEntry(principal, "Live bus map")).setup().get()
        // Both vehicles are listed before any marker is tapped.
        waitFor { activity.activeVehicles.size == 2 }
        val bus = activity.activeVehicles.first { it.vehicle.imeino == bus2 }
        // Tapping a marker opens the bottom sheet, filled with that vehicle's details.
        activity.onMarkerClick(bus.marker) // as the map does for a tapped marker
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bottom_sheet).visibility)
        for ((id, text) in listOf(R.id.textViewBusName to "KL 40 B 5678", R.id.textViewPlace to "Kothamangalam",
                R.id.textViewStatus to "Stopped", R.id.textViewIgnition to "OFF", R.id.textViewImeino to bus2))
            assertEquals(text, activity.findViewById<TextView>(id).text)

        server.moveDevice(bus2, 10.0750, 76.6250)
        idleFor(2)
        // previous_latlng takes the new position once the poll's reply has been handled.
        waitFor { bus.previous_latlng == LatLng(10.0750, 76.6250) }
        idleFor(9)
        assertAt(LatLng(10.0750, 76.6250), bus.marker.position)
    }

    @Test
    fun aBusInTheListShowsTheStudentsOnItsRoute() {
        val activity = openHome(parent)
        startTrack(activity)
        // Tapping the first bus in the list navigates to its route's student list.
        activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { activity.shown() is StudentsListRouteFragment }
        // The student list uses the same view id, so this lookup finds the new fragment's list.
        val students = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { students.adapter?.itemCount == 2 }
        // One more second lets the rows bind before they are read.
        idleFor(1)
        val first = students.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("rahul joseph", first.findViewById<TextView>(R.id.textViewStudentName).text)
        assertEquals("V A", first.findViewById<TextView>(R.id.textViewClassName).text)
    }

    @Test
    fun homeSaysTrackingIsNotAvailableToAParentWhoseChildrenRideNoBus() {
        // Once every student's route id is removed, the parent's children ride no bus.
        synchronized(server) { server.students.forEach { it.remove("tag_vechicle_route_id") } }
        val home = openHome(parent)
        assertEquals("Tracking Not Available", home.findViewById<TextView>(R.id.textViewHeading).text)
        assertEquals(View.GONE, home.findViewById<View>(R.id.buttonStartTrack).visibility)
    }

    @Test
    fun homeOffersARetryWhenTheServerCannotBeReached() {
        val intent = openEntry(parent, "Bus tracking")
        // The server stops after sign-in, so only the home screen's own request fails.
        server.stop()
        val home = Robolectric.buildActivity(BusTrackActivity::class.java, intent).setup().get()
        waitFor { home.findViewById<View?>(R.id.buttonRetry)?.visibility == View.VISIBLE }
        assertEquals("No Connection", home.findViewById<TextView>(R.id.textViewHeading).text)
        assertEquals(View.GONE, home.findViewById<View>(R.id.buttonStartTrack).visibility)
    }

    @Test
    fun leavingBusTrackingBeforeItsRepliesArrive() {
        val intent = openEntry(parent, "Bus tracking")
        synchronized(server) { // the stand-in answers once the screen is gone: the home, closed while it asks for the buses
            // The screen is built and destroyed while the lock is held, so its request is still
            // pending when the screen is gone.
            Robolectric.buildActivity(BusTrackActivity::class.java, intent).setup().pause().stop().destroy()
        }
        // replies() waits until no call is in flight and then runs the late callbacks; the test
        // passes as long as nothing throws.
        replies()

        val activity = openHome(parent)
        startTrack(activity)
        synchronized(server) { // a route's students, left for the map while they are asked for
            activity.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Going back while the students request is held returns to the map before the reply
            // arrives.
            activity.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
        }
        replies()
        // After the late reply the live map is still on screen.
        waitFor { activity.shown() is TrackBusMapFragment }
    }
}
