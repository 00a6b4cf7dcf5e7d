/*
 * Converts a list of data-layer invite records into domain Invite objects, copying each field and
 * translating the accepted status value by value; the result keeps the input order and is empty
 * for an empty list.
 */
package com.dranotix.tickets.transfer.inapp.invites.data.mapper

import com.dranotix.tickets.transfer.inapp.common.data.model.InvitesDataModel
import com.dranotix.tickets.transfer.inapp.invites.domain.model.Invite

internal fun List<InvitesDataModel>.mapToDomain(): List<Invite> {
    val list: MutableList<Invite> = mutableListOf()
    forEach {
        list += Invite(
            senderName = it.senderName,
            senderLastName = it.senderLastName,
            senderEmail = it.senderEmail,
            note = it.note,
            inviteId = it.inviteId,
            eventId = it.eventId,
            source = it.source,
            acceptedStatus = when(it.acceptedStatus){
                // The when is an exhaustive expression over the three data-layer statuses, so a
                // new status there stops compilation until it is mapped here.
                InvitesDataModel.AcceptedStatus.IDLE -> Invite.AcceptedStatus.IDLE
                InvitesDataModel.AcceptedStatus.LOADING -> Invite.AcceptedStatus.LOADING
                InvitesDataModel.AcceptedStatus.DONE -> Invite.AcceptedStatus.DONE
            }
        )
    }
    return list
}
