package com.dranotix.tickets.transfer.inapp.invites.presentation

import com.dranotix.tickets.transfer.inapp.invites.domain.model.Invite
import com.dranotix.tickets.transfer.inapp.invites.ui.recyclerview.InviteItem

/**
 * The invite as a row of the events list; an invite being accepted shows as accepting.
 */
internal fun Invite.toItem() = InviteItem(
    senderName = senderName,
    senderLastName = senderLastName,
    senderEmail = senderEmail,
    note = note,
    inviteId = inviteId,
    eventId = eventId,
    source = source,
    acceptingState = when (acceptedStatus) {
        Invite.AcceptedStatus.IDLE -> InviteItem.State.NORMAL
        Invite.AcceptedStatus.LOADING -> InviteItem.State.ACCEPTING
        Invite.AcceptedStatus.DONE -> InviteItem.State.ACCEPTED
    }
)
