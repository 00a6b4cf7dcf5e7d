package com.dranotix.tickets.eventlist

/**
 * The member's events as the tickets API answers them: upcoming and past.
 */
class TmxEventListResponseBody(
    val events: List<TmEvent>?,
    val pastEvents: List<TmEvent>?
) {
    data class TmEvent(
        val tapEventId: String,
        val eventName: String?,
        val eventDate: String?,
        val venue: Venue?
    )

    data class Venue(val venueName: String?)

    /**
     * A notice about the service's health, shown by DialogUtils.showHealthCheckDialog.
     */
    class HealthCheck(
        val mSummary: String?,
        val mSmallIcon: String?,
        val mDescription: String?
    )
}
