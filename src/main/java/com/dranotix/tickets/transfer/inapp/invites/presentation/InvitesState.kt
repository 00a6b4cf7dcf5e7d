/*
 * Carries one update from the invites view model to the invites screen: the rows to show, details
 * to open, an invite id accepted or to dismiss, what is loading, what failed and which reload to
 * start. The defaults mean nothing to do, nothing loading and no error.
 */
package com.dranotix.tickets.transfer.inapp.invites.presentation

import com.dranotix.tickets.transfer.inapp.details.ui.model.EventDetailUIModel
import com.dranotix.tickets.transfer.inapp.invites.ui.recyclerview.InviteItem

/**
 * One update for the invites screen; handleInvitesState acts on the first part that is set.
 * inviteAccepted and inviteToDismiss hold invite ids.
 */
internal data class InvitesState(
    val invites: List<InviteItem>? = null,
    val inviteDetails: EventDetailUIModel? = null,
    val inviteAccepted: String? = null,
    val inviteToDismiss: String? = null,
    val loadingType: LoadingType = LoadingType.Idle,
    val errorType: ErrorInviteType = ErrorInviteType.None,
    val loadEvents: Boolean = false,
    val loadInvites: Boolean = false,
    val noEventsAndNoInvites: Boolean = false
) {
    /**
     * AcceptInvite names the invite whose accept is running.
     */
    sealed class LoadingType {
        object Idle : LoadingType()
        class AcceptInvite(val inviteId: String) : LoadingType()
        object InviteDetails : LoadingType()
        object Invites : LoadingType()
    }

    /**
     * Each failing case carries a message, or null so the screen falls back to its default text.
     */
    sealed class ErrorInviteType {
        object None : ErrorInviteType()
        class AcceptInvite(val msg: String?) : ErrorInviteType()
        class InviteDetails(val msg: String?) : ErrorInviteType()
        class InvitesList(val msg: String?) : ErrorInviteType()
    }
}
