// Stand-in for Google Maps (play-services-maps): the real classes only wrap the map renderer of the
// Google Play services app, which can't run here. The members the app calls: SupportMapFragment hands
// back a map that keeps its markers, camera and map type, and shows a marker's info window in its view.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor(internal val view: FrameLayout) {
    var mapType = MAP_TYPE_NORMAL
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f, 0f)
        private set
    private val markers = ArrayList<Marker>()
    private var infoWindowAdapter: InfoWindowAdapter? = null
    private var cameraMoveListener: OnCameraMoveListener? = null

    fun addMarker(options: MarkerOptions): Marker = Marker(this, options.position, options.title).also { markers.add(it) }

    /** No renderer draws the markers, so none is tapped: the listener is never called. */
    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {}

    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) {
        cameraMoveListener = listener
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.apply(cameraPosition)
        cameraMoveListener?.onCameraMove()
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        moveCamera(update)
        callback?.onFinish()
    }

    /** The info window of [marker]: the adapter's view, else the marker's title, shown over the map. */
    internal fun showInfoWindow(marker: Marker) {
        val window = infoWindowAdapter?.let { it.getInfoWindow(marker) ?: it.getInfoContents(marker) }
        view.removeAllViews()
        view.addView(window ?: TextView(view.context).apply { text = marker.title })
    }

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker?): Boolean
    }

    fun interface OnCameraMoveListener {
        fun onCameraMove()
    }

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    interface InfoWindowAdapter {
        fun getInfoWindow(p0: Marker?): View?
        fun getInfoContents(p0: Marker?): View?
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4
    }
}

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

/** A fragment whose view is the map; the map is handed on from the main thread, as the real one does. */
class SupportMapFragment : Fragment() {
    private val map by lazy { GoogleMap(FrameLayout(requireContext())) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        map.view.also { (it.parent as? ViewGroup)?.removeView(it) }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}

/** A change of the camera: from the position it is applied to, the new one. */
class CameraUpdate internal constructor(internal val apply: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    fun newCameraPosition(position: CameraPosition) = CameraUpdate { position }
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom, it.bearing) }
    fun zoomTo(zoom: Float) = CameraUpdate { CameraPosition(it.target, zoom, it.bearing) }
}
