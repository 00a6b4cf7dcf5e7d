package com.dranotix.tickets.transfer.inapp.acceptticket.domain.interactors

import com.dranotix.tickets.transfer.inapp.acceptticket.data.AcceptTicketRepositoryImpl
import com.dranotix.tickets.transfer.inapp.acceptticket.domain.model.AcceptTicketResult
import kotlinx.coroutines.flow.Flow

/**
 * The results of the invites accepted through the repository, as they come.
 */
internal class SubscribeAcceptTicket(private val repository: AcceptTicketRepositoryImpl) {
    operator fun invoke(): Flow<AcceptTicketResult> = repository.acceptResults
}
