/*
 * Runs the repository's accept for one invite id and suspends until its result is published.
 */
package com.dranotix.tickets.transfer.inapp.acceptticket.domain.interactors

import com.dranotix.tickets.transfer.inapp.acceptticket.data.AcceptTicketRepositoryImpl

internal class AcceptTicket(private val repository: AcceptTicketRepositoryImpl) {
    suspend operator fun invoke(inviteId: String) = repository.acceptTicket(inviteId)
}
