/*
 * Passes event detail requests straight to the API, which fetches and parses the event.
 */
package com.dranotix.tickets.transfer.inapp.details.data.repository

import com.dranotix.tickets.transfer.inapp.details.remote.EventDetailsApi

internal class EventDetailsRepositoryImpl(private val api: EventDetailsApi) {
    suspend fun getEventDetails(eventId: String) = api.fetchEventDetails(eventId)
}
