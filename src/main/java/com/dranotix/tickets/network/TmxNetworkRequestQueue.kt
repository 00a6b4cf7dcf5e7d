package com.dranotix.tickets.network

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * The tickets SDK's one Volley queue; responses are delivered on the main thread.
 */
class TmxNetworkRequestQueue private constructor(private val queue: RequestQueue) {

    fun addNewRequest(request: Request<*>) {
        queue.add(request)
    }

    companion object {
        private var instance: TmxNetworkRequestQueue? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TmxNetworkRequestQueue =
            instance ?: TmxNetworkRequestQueue(Volley.newRequestQueue(context.applicationContext)).also { instance = it }
    }
}
