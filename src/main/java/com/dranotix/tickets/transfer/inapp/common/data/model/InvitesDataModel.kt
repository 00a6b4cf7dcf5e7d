/*
 * Data-layer invite model with the same fields as the cache entity; acceptedStatus is its only
 * mutable field and, as a constructor property, counts in equals and hashCode.
 */
package com.dranotix.tickets.transfer.inapp.common.data.model

import com.dranotix.tickets.eventlist.EventSource

internal data class InvitesDataModel(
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
