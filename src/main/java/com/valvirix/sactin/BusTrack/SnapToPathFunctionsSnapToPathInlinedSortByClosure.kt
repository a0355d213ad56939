/*
 * Orders DistanceModel values by ascending distance, so a sort puts the smallest first.
 */
package com.valvirix.sactin.BusTrack

class SnapToPathFunctionsSnapToPathInlinedSortByClosure : Comparator<DistanceModel> {
    override fun compare(p0: DistanceModel, p1: DistanceModel): Int {
        return compareValues(p0.distance, p1.distance)
    }
}
