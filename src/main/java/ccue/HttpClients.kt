/*
 * Gives the JSON media type with a UTF-8 charset, and OkHttp clients whose connect, read and write
 * timeouts share one value.
 */
package ccue

import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

object HttpClients {
    private val json = "application/json; charset=utf-8".toMediaType()

    @JvmStatic
    fun jsonMediaType(): MediaType = json

    /**
     * Builds a new client on every call; in OkHttp a timeout of 0 means none.
     */
    @JvmStatic
    fun client(timeoutMs: Long): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .build()
}
