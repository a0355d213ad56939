// Stand-in for Google Maps' model classes (play-services-maps; see ../GoogleMap.kt): the members the app calls.
package com.google.android.gms.maps.model

import androidx.annotation.DrawableRes
import com.google.android.gms.maps.GoogleMap

data class LatLng(val latitude: Double, val longitude: Double)

class Marker internal constructor(private val map: GoogleMap, var position: LatLng, var title: String?) {
    var tag: Any? = null
    var rotation = 0f

    fun showInfoWindow() = map.showInfoWindow(this)
}

/** What a new marker is made of; with no renderer, its icon, anchor and flatness show nowhere. */
class MarkerOptions {
    internal var position = LatLng(0.0, 0.0)
    internal var title: String? = null

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String?) = apply { this.title = title }
    fun icon(icon: BitmapDescriptor?) = this
    fun anchor(u: Float, v: Float) = this
    fun flat(flat: Boolean) = this
}

class BitmapDescriptor internal constructor(@DrawableRes val resourceId: Int)

object BitmapDescriptorFactory {
    fun fromResource(@DrawableRes resourceId: Int) = BitmapDescriptor(resourceId)
}

data class CameraPosition(val target: LatLng, val zoom: Float, val bearing: Float) {
    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 0f
        private var bearing = 0f

        fun target(target: LatLng) = apply { this.target = target }
        fun zoom(zoom: Float) = apply { this.zoom = zoom }
        fun bearing(bearing: Float) = apply { this.bearing = bearing }
        fun build() = CameraPosition(target, zoom, bearing)
    }
}

/** A line drawn on the map; the app only keeps a reference to one. */
class Polyline
