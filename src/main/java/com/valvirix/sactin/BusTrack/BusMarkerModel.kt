package com.valvirix.sactin.BusTrack

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

/** A bus on TrackMapActivity's map: its marker, and where the marker was last sent. */
class BusMarkerModel(val vehicle: BusModel, val marker: Marker, var previous_latlng: LatLng)
