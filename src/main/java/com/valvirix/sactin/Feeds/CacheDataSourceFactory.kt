package com.valvirix.sactin.Feeds

import android.content.Context

import com.valvirix.sactin.Common.SMSUtils
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource

/** Reads a video through [VideoCache] (whose size, [maxCacheSize], is its own), writing what it loads into it in
 *  files of [maxFileSize] bytes at most, so that a video played again comes from the cache. */
class CacheDataSourceFactory(context: Context, maxCacheSize: Long, private val maxFileSize: Long) :
    DataSource.Factory {

    private val upstream = DefaultDataSourceFactory(context, SMSUtils.getUserAgent(context, "Sactin_ExoPlayer"),
        DefaultBandwidthMeter.Builder(context).build())
    private val cache = VideoCache.getInstance(context) // here, not on the loaders' threads, which would race to make it

    override fun createDataSource(): DataSource {
        return CacheDataSource(cache, upstream.createDataSource(), FileDataSource(), CacheDataSink(cache, maxFileSize),
            CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null)
    }
}
