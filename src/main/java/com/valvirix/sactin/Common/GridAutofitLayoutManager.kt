package com.valvirix.sactin.Common

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A grid with as many columns of at least [columnWidth] px as the list's width holds */
class GridAutofitLayoutManager(context: Context, private val columnWidth: Int) : GridLayoutManager(context, 1) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        val space = width - paddingLeft - paddingRight
        if (space > 0) spanCount = Math.max(1, space / columnWidth)
        super.onLayoutChildren(recycler, state)
    }
}
