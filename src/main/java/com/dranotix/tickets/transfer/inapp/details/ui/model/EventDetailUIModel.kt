package com.dranotix.tickets.transfer.inapp.details.ui.model

import java.io.Serializable

/**
 * What the invite details screen shows: the event, the sender (name, else email) and the note, and
 * the invite to accept.
 */
internal data class EventDetailUIModel(
    val eventName: String?,
    val eventDate: String?,
    val venue: String?,
    val senderName: String?,
    val note: String?,
    val inviteId: String
) : Serializable
