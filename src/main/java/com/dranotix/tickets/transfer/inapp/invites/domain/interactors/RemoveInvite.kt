/*
 * Removes every cached invite with this id; an unknown id leaves the cache as it was.
 */
package com.dranotix.tickets.transfer.inapp.invites.domain.interactors

import com.dranotix.tickets.transfer.inapp.invites.data.InvitesRepositoryImpl

internal class RemoveInvite(private val repository: InvitesRepositoryImpl) {
    operator fun invoke(inviteId: String) = repository.removeInvite(inviteId)
}
