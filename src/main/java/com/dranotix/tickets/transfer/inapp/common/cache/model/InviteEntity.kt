/*
 * Cache-layer invite record holding sender details, an optional note, event and invite ids, the
 * source, and an acceptance state that starts at IDLE.
 */
package com.dranotix.tickets.transfer.inapp.common.cache.model

import com.dranotix.tickets.eventlist.EventSource

internal data class InviteEntity(
    val senderName: String?,
    val senderLastName: String?,
    val senderEmail: String?,
    val note: String?,
    val eventId: String,
    val inviteId: String,
    val source: EventSource,
    var acceptedStatus: AcceptedStatus = AcceptedStatus.IDLE
) {

    enum class AcceptedStatus {
        IDLE,
        LOADING,
        DONE
    }
}
