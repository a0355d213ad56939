/*
 * Toolbar menu handler that switches the map type of the shared TrackBusMapFragment.mMap to
 * normal, satellite, terrain or hybrid, depending on the id of the menu item that was clicked.
 */
package com.valvirix.sactin.BusTrack

import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.R
import com.google.android.gms.maps.GoogleMap

internal object TrackBusMapFragmentOnActivityCreatedClosure2 : Toolbar.OnMenuItemClickListener
{
    override fun onMenuItemClick(item: MenuItem): Boolean {

        when(item.itemId){

            R.id.normal ->{
                TrackBusMapFragment.mMap.mapType=GoogleMap.MAP_TYPE_NORMAL
            }

            R.id.satellite ->{
                TrackBusMapFragment.mMap.mapType=GoogleMap.MAP_TYPE_SATELLITE
            }

            R.id.terrain ->{
                TrackBusMapFragment.mMap.mapType=GoogleMap.MAP_TYPE_TERRAIN
            }

            R.id.hybrid ->{
                TrackBusMapFragment.mMap.mapType=GoogleMap.MAP_TYPE_HYBRID
            }
        }

        // Returns true even for ids it does not match, so every click counts as handled and the
        // map type stays as it was.
        return true
    }
}
