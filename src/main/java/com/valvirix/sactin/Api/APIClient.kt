/*
 * One shared APIClient instance keeps up to four Retrofit clients, each built on first use and
 * then reused. Two are session clients, one plain and one with a disk cache, and both add the
 * stored token. The other two carry no token and serve login and bus tracking. Every client
 * delivers its callbacks through a main-thread Handler, and clean() replaces the shared instance
 * so that clients are rebuilt on the next request. The server addresses are read again on every
 * access, from a system property or else a build setting, but a client keeps the address it was
 * built with.
 */
package com.valvirix.sactin.Api

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.valvirix.sactin.BuildConfig
import com.valvirix.sactin.Common.SharedPrefManager
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

class APIClient {

    private var client: Retrofit? = null
    private var cacheClient: Retrofit? = null
    private var auth: Retrofit? = null
    private var track: Retrofit? = null
    private val mainThread = Handler(Looper.getMainLooper())

    /** Login calls: no session yet, so no Authorization header. */
    val authClient: Retrofit?
        @JvmName("authClientProperty") get() = getAuthClient()

    /**
     * The property above calls this function. Its getter is renamed for the JVM because its
     * default name, getAuthClient, would clash with this function's signature.
     */
    fun getAuthClient(): Retrofit? {
        if (auth == null) auth = build(BASE_URL, OkHttpClient.Builder())
        return auth
    }

    /** The bus tracking service. */
    val trackClient: Retrofit?
        get() {
            if (track == null) track = build(TRACK_URL, OkHttpClient.Builder())
            return track
        }

    /**
     * The context only matters on the first call. The token itself is read on every request, so a
     * login made after the client exists still takes effect.
     */
    fun getClient(context: Context): Retrofit {
        if (client == null) client = build(BASE_URL, session(context))
        return client!!
    }

    fun getCacheClient(context: Context): Retrofit? {
        if (cacheClient == null) {
            // 10L * 1024 * 1024 is 10,485,760 bytes, kept under the app's cache directory. This
            // client gets its own OkHttp instance, separate from the one getClient builds.
            val cache = Cache(File(context.cacheDir, "http"), 10L * 1024 * 1024)
            cacheClient = build(BASE_URL, session(context).cache(cache))
        }
        return cacheClient
    }

    // the session's token from SharedPrefManager goes into every request
    private fun session(context: Context) = OkHttpClient.Builder().addInterceptor { chain ->
        val token = SharedPrefManager.getInstance(context.applicationContext).getToken()
        val request = chain.request().newBuilder()
        // A null token sends the request unchanged. header() replaces any Authorization value
        // already on the request, including one that a call passes itself.
        if (token != null) request.header("Authorization", "Bearer $token")
        chain.proceed(request.build())
    }

    /**
     * Paths in APIInterface resolve under url/api/; for example, notices/latest becomes
     * url/api/notices/latest.
     */
    private fun build(url: String, http: OkHttpClient.Builder): Retrofit = Retrofit.Builder()
        .baseUrl("$url/api/")
        .client(http.build())
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { mainThread.post(it) } // callbacks touch views
        .build()

    companion object {
        @JvmField
        var instance: APIClient? = APIClient()

        fun getInstance(): APIClient? = instance

        fun getClient(context: Context): Retrofit? = instance?.getClient(context)

        /** Drops the clients made for the last session (logout). */
        fun clean() {
            // Code that already holds a client from the old instance keeps using it; only later
            // lookups get the new instance.
            instance = APIClient()
        }

        // Each address is a setting (a system property) so that a run can point it at its own servers.
        private fun setting(key: String, default: String): String = System.getProperty(key, default)!!

        val BASE_URL: String get() = setting("sactin.base_url", BuildConfig.BASE_URL)
        // This reads through BASE_URL's getter, so with neither property set, tracking uses the
        // same server as the API.
        val TRACK_URL: String get() = setting("sactin.track_url", BASE_URL)
        val WEBRTC_BASE_URL: String get() = setting("sactin.webrtc_url", BuildConfig.WEBRTC_BASE_URL)
        private val STREAMING_URL: String get() = setting("sactin.streaming_url", BuildConfig.STREAMING_BASE_URL)
        val HLS_URL: String get() = "$STREAMING_URL/LiveApp/streams/"
        val RTMP_URL: String get() = setting("sactin.rtmp_url", BuildConfig.RTMP_BASE_URL)
        val LIVE_PREVIEW_URL: String get() = "$STREAMING_URL/LiveApp/previews/"
        val VIDEO_PREVIEW_BASE_URL: String get() = LIVE_PREVIEW_URL
        // A bucket_url setting must end in a slash, because the three bucket addresses below
        // append previews/, videos/ and feeds/ to it directly.
        val BUCKET_BASEL_URL: String get() = setting("sactin.bucket_url", "$BASE_URL/bucket/")
        val BUCKET_PREVIEW_BASE_URL: String get() = BUCKET_BASEL_URL + "previews/"
        val BUCKET_VIDEO_BASE_URL: String get() = BUCKET_BASEL_URL + "videos/"
        val FEED_BUCKET_URL: String get() = BUCKET_BASEL_URL + "feeds/"
        const val UPLOAD_BUCKET_NAME = "sactin"
        const val UPLOAD_BUCKET_POOL_ID = ""
    }
}
