package com.valvirix.sactin.BusTrack

class SnapToPathFunctionsSnapToPathInlinedSortByClosure <T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues((p0 as DistanceModel).distance, (p1 as DistanceModel).distance)
    }
}
