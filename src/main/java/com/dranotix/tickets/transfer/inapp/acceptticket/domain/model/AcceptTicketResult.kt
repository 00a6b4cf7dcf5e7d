package com.dranotix.tickets.transfer.inapp.acceptticket.domain.model

/**
 * How accepting an invite ended: error is null when the tickets are the member's.
 */
data class AcceptTicketResult(val inviteId: String, val error: Throwable? = null)
