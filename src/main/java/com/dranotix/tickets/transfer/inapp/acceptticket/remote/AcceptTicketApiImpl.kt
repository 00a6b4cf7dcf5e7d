package com.dranotix.tickets.transfer.inapp.acceptticket.remote

import android.content.Context
import com.android.volley.Request
import com.dranotix.tickets.network.TmxNetworkRequestQueue
import com.dranotix.tickets.network.apiUrl
import com.dranotix.tickets.network.send

internal class AcceptTicketApiImpl(
    private val context: Context,
    private val requestQueue: TmxNetworkRequestQueue
) {
    /** Accepts the invite: its tickets become the member's. Throws the error the backend answered. */
    suspend fun acceptTicket(inviteId: String) {
        requestQueue.send(context, apiUrl("/member/invites/$inviteId/accept.json"), Request.Method.POST)
    }
}
