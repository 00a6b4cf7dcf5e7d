/*
 * Gets the events answer from the tickets API through the queue's send and parses it with Gson
 * into TmxEventListResponseBody. A failed request surfaces as the exception send resumes with,
 * which the caller handles.
 */
package com.dranotix.tickets.eventlist

import android.content.Context
import com.dranotix.tickets.network.TmxNetworkRequestQueue
import com.dranotix.tickets.network.apiUrl
import com.dranotix.tickets.network.send
import com.google.gson.Gson

/**
 * Fetches the member's events from the tickets API.
 */
class TmxEventListRepoImpl(
    private val context: Context,
    private val requestQueue: TmxNetworkRequestQueue
) {
    suspend fun fetchEvents(): TmxEventListResponseBody =
        Gson().fromJson(requestQueue.send(context, apiUrl("/member/events.json")), TmxEventListResponseBody::class.java)
}
