/*
 * Fetches one event from /events/<id>.json through the shared request queue and parses the
 * returned string with Gson into a TmEvent, suspending until the queue answers.
 */
package com.dranotix.tickets.transfer.inapp.details.remote

import android.content.Context
import com.dranotix.tickets.eventlist.TmxEventListResponseBody
import com.dranotix.tickets.network.TmxNetworkRequestQueue
import com.dranotix.tickets.network.apiUrl
import com.dranotix.tickets.network.send
import com.google.gson.Gson

internal class EventDetailsApi(
    private val context: Context,
    private val requestQueue: TmxNetworkRequestQueue
) {
    suspend fun fetchEventDetails(eventId: String): TmxEventListResponseBody.TmEvent =
        Gson().fromJson(requestQueue.send(context, apiUrl("/events/$eventId.json")), TmxEventListResponseBody.TmEvent::class.java)
}
