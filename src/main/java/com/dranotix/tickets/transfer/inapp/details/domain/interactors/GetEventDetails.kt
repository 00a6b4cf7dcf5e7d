package com.dranotix.tickets.transfer.inapp.details.domain.interactors

import com.dranotix.tickets.eventlist.TmxEventListResponseBody
import com.dranotix.tickets.transfer.inapp.details.data.repository.EventDetailsRepositoryImpl

/**
 * The event an invite is for, as the tickets API describes it.
 */
internal class GetEventDetails(private val repository: EventDetailsRepositoryImpl) {
    suspend operator fun invoke(eventId: String): TmxEventListResponseBody.TmEvent = repository.getEventDetails(eventId)
}
