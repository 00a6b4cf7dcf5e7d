package com.dranotix.tickets.eventlist

import android.content.Context
import android.os.Parcelable
import com.dranotix.tickets.datastore.TmxListDataStorage
import kotlinx.parcelize.Parcelize

/**
 * The events of the list. With prefetch on, every fetched event is also stored on the device.
 */
class TmxEventListModel(
    context: Context?,
    private val repo: TmxEventListRepoImpl,
    private val prefetchEnabled: Boolean,
    private val storage: TmxListDataStorage<TmxEventListResponseBody.TmEvent>
) {
    suspend fun fetchEvents(): TmxEventListResponseBody {
        val body = repo.fetchEvents()
        if (prefetchEnabled) {
            storage.save(body.events.orEmpty() + body.pastEvents.orEmpty())
        }
        return body
    }

    /** One event of the list, as shown and as sent with the event update broadcast. */
    @Parcelize
    data class EventInfo(
        val eventId: String,
        val eventName: String?,
        val eventDate: String?,
        val venueName: String?
    ) : Parcelable

    companion object {
        fun toEventInfo(event: TmxEventListResponseBody.TmEvent) =
            EventInfo(event.tapEventId, event.eventName, event.eventDate, event.venue?.venueName)
    }
}
