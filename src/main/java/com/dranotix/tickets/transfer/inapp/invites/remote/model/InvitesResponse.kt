/*
 * Describes one invite as returned by the remote source, with its events and sender as nested
 * types.
 */
package com.dranotix.tickets.transfer.inapp.invites.remote.model

import com.dranotix.tickets.eventlist.EventSource

data class InvitesResponse(
    val creationDatetime: String,
    val events: List<EventResponse>,
    val expirationDatetime: String,
    val id: String,
    val note: String,
    val sender: SenderResponse,
    val status: String,
    val source: EventSource
) {
    data class EventResponse(
        val id: String,
        val hostEventId: String
    )

    /**
     * Name and email may be null and are passed to the data model as they are.
     */
    data class SenderResponse(
        val email: String?,
        val firstName: String?,
        val lastName: String?,
        val memberType: String
    )
}
