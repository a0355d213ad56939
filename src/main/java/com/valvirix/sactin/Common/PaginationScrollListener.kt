package com.valvirix.sactin.Common

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Calls [loadMoreItems] when the list is scrolled down close to its end, unless a page is loading or the last page is shown */
abstract class PaginationScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    /** How many items before the end the next page starts loading */
    private val visibleThreshold = 3

    abstract fun isLastPage(): Boolean

    abstract fun isLoading(): Boolean

    abstract fun loadMoreItems()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy <= 0 || isLoading() || isLastPage()) return
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        if (lastVisibleItem != RecyclerView.NO_POSITION && lastVisibleItem >= layoutManager.itemCount - 1 - visibleThreshold) {
            loadMoreItems()
        }
    }
}
