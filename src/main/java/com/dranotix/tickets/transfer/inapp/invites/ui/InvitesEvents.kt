/*
 * Lists the actions the invites screen can raise, each carrying the data it needs.
 */
package com.dranotix.tickets.transfer.inapp.invites.ui

import com.dranotix.tickets.eventlist.EventSource

internal sealed class InvitesEvents {

    data class LoadInvites(val forceRefresh: Boolean, val isEventsEmpty: Boolean = false) :
        InvitesEvents()

    data class AcceptInvite(val id: String) : InvitesEvents()

    /**
     * Holds the same fields that the mapper puts into InvitesDataModel, one for one.
     */
    data class ViewInviteDetails(val senderName: String?, val senderLastName: String?, val senderEmail: String?, val note: String?, val eventId: String, val inviteId: String, val source: EventSource) :
        InvitesEvents()

    object LoadEvents : InvitesEvents()

    data class DismissInvite(val id: String) : InvitesEvents()
}
