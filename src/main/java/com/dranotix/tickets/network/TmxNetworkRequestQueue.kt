package com.dranotix.tickets.network

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache

/**
 * The tickets SDK's one Volley queue, without a response cache; responses are delivered on the main
 * thread.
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
            instance ?: TmxNetworkRequestQueue(RequestQueue(NoCache(), BasicNetwork(HurlStack())).apply { start() })
                .also { instance = it }
    }
}
