/*
 * Supplies map markers with a full custom info window that shows the marker's tag in
 * bus_marker_layout.
 */
package com.valvirix.sactin.BusTrack

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import com.valvirix.sactin.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class CustomMarkerInfoWindowView(val context: Context) :GoogleMap.InfoWindowAdapter{

    override fun getInfoWindow(p0: Marker?): View? {
        // The cast needs an Activity context, or it throws ClassCastException.
        val view :View=(context as Activity).layoutInflater.inflate(R.layout.bus_marker_layout,null)
        val busnumbertext=view.findViewById<TextView>(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewBusNumber)
        // The marker's tag holds the bus number
        val busnumber=p0?.tag as String?
        busnumbertext.text=busnumber
        return view
    }

    override fun getInfoContents(p0: Marker?): View? {
        // Never consulted, because getInfoWindow always returns a view.
        return null
    }
}
