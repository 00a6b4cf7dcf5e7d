/*
 * Keeps the invites as InviteEntity rows and hands them out as new InvitesDataModel copies, so
 * callers cannot change a cached row through what they get. Every method locks the instance, so
 * reads, replacement and status changes from different threads do not interleave.
 */
package com.dranotix.tickets.transfer.inapp.common.cache

import com.dranotix.tickets.transfer.inapp.common.cache.model.InviteEntity
import com.dranotix.tickets.transfer.inapp.common.data.model.InvitesDataModel

/**
 * The invites fetched last, in memory, with the accepting state of each.
 */
internal class InvitesCacheImpl {
    private val invites = mutableListOf<InviteEntity>()

    @Synchronized
    fun getInvites(): List<InvitesDataModel> = invites.map {
        InvitesDataModel(
            senderName = it.senderName,
            senderLastName = it.senderLastName,
            senderEmail = it.senderEmail,
            note = it.note,
            eventId = it.eventId,
            inviteId = it.inviteId,
            source = it.source,
            acceptedStatus = InvitesDataModel.AcceptedStatus.valueOf(it.acceptedStatus.name)
        )
    }

    @Synchronized
    fun saveInvites(list: List<InvitesDataModel>) {
        // The whole list is replaced: invites missing from the new list are gone.
        invites.clear()
        list.mapTo(invites) {
            InviteEntity(
                senderName = it.senderName,
                senderLastName = it.senderLastName,
                senderEmail = it.senderEmail,
                note = it.note,
                eventId = it.eventId,
                inviteId = it.inviteId,
                source = it.source,
                acceptedStatus = InviteEntity.AcceptedStatus.valueOf(it.acceptedStatus.name)
            )
        }
    }

    @Synchronized
    fun setAcceptedStatus(inviteId: String, status: InviteEntity.AcceptedStatus) {
        // An unknown id changes nothing; every row sharing the id gets the status.
        invites.filter { it.inviteId == inviteId }.forEach { it.acceptedStatus = status }
    }

    @Synchronized
    fun removeInvite(inviteId: String) {
        invites.removeAll { it.inviteId == inviteId }
    }
}
