/*
 * Domain model for one invite, holding sender details, note, ids and event source, with a mutable
 * acceptedStatus that starts as IDLE.
 */
package com.dranotix.tickets.transfer.inapp.invites.domain.model

import com.dranotix.tickets.eventlist.EventSource

/**
 * This data class will hold Invites fetched from backend
 *
 */
data class Invite(
        val senderName: String?,
    val senderLastName: String?,
    val senderEmail: String?,
    val note: String?,
    val inviteId: String,
    val eventId: String,
    val source: EventSource,
    var acceptedStatus: AcceptedStatus = AcceptedStatus.IDLE
){
    /**
     * Matches the data-layer statuses one to one, as mapped in mapToDomain.
     */
    enum class AcceptedStatus     {
        IDLE,
        LOADING,
        DONE
    }
}
