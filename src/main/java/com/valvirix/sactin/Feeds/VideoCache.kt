/*
 * Keeps one ExoPlayer SimpleCache, created on first use in the app cache's mediax folder, capped
 * at 100 MiB with least-recently-used eviction.
 */
package com.valvirix.sactin.Feeds

import android.content.Context

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache

import java.io.File

object VideoCache {
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, computed as a Long.
     */
    private val maxCacheSize = 100 * 1024 * 1024.toLong()
    private var sDownloadCache: SimpleCache? = null

    fun getInstance(context: Context): SimpleCache {
        val leastRecentlyUsedCacheEvictor =
            LeastRecentlyUsedCacheEvictor(maxCacheSize)

        // The cache is built only on the first call. Later calls return the stored instance and
        // ignore the context passed in.
        if (sDownloadCache == null) {
            sDownloadCache = SimpleCache(
                File(context.cacheDir, "mediax"),
                leastRecentlyUsedCacheEvictor
            )
        }
        return sDownloadCache as SimpleCache
    }
}
