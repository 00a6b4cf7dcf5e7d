/*
 * Answers whether any cached invite is still in the LOADING accepting state.
 */
package com.dranotix.tickets.transfer.inapp.invites.domain.interactors

import com.dranotix.tickets.transfer.inapp.invites.data.InvitesRepositoryImpl

internal class AreInvitesBeingAccepted(private val repository: InvitesRepositoryImpl) {
    operator fun invoke(): Boolean = repository.areInvitesBeingAccepted()
}
