/*
 * Converts remote invite responses into data-layer invite models, one per response in the same
 * order, copying sender and note fields and picking a single event id.
 */
package com.dranotix.tickets.transfer.inapp.invites.remote.mapper

import com.dranotix.tickets.eventlist.EventSource
import com.dranotix.tickets.transfer.inapp.common.data.model.InvitesDataModel
import com.dranotix.tickets.transfer.inapp.invites.remote.model.InvitesResponse

internal fun List<InvitesResponse>.mapToData(): List<InvitesDataModel> {
    // Only the first event of each invite is read: HOST-sourced invites take its hostEventId, any
    // other source takes its id.
    return map { inviteResponse ->
        val eventId = if (inviteResponse.source == EventSource.HOST) inviteResponse.events.first().hostEventId
        else inviteResponse.events.first().id
        InvitesDataModel(
            senderName = inviteResponse.sender.firstName,
            senderLastName = inviteResponse.sender.lastName,
            senderEmail = inviteResponse.sender.email,
            note = inviteResponse.note,
            eventId = eventId,
            inviteId = inviteResponse.id,
            source = inviteResponse.source
        )
    }
}
