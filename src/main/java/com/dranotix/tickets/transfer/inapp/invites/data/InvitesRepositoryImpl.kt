/*
 * Serves the invites from the shared cache, goes to the backend when asked to or when nothing is
 * cached, and saves what it fetches back into the cache.
 */
package com.dranotix.tickets.transfer.inapp.invites.data

import com.dranotix.tickets.transfer.inapp.common.cache.InvitesCacheImpl
import com.dranotix.tickets.transfer.inapp.common.data.model.InvitesDataModel
import com.dranotix.tickets.transfer.inapp.invites.data.remote.InvitesRemote

internal class InvitesRepositoryImpl(
    private val remote: InvitesRemote,
    private val cache: InvitesCacheImpl
) {
    /**
     * The cached invites, or the backend's when forced or nothing is cached. Invites still being
     * accepted keep that state across a refresh.
     */
    suspend fun getInvites(forceRefresh: Boolean): List<InvitesDataModel> {
        val cached = cache.getInvites()
        if (!forceRefresh && cached.isNotEmpty()) return cached
        // Example: cached A is LOADING and B is IDLE, and a refresh returns A, B and C, all IDLE.
        // A is set back to LOADING before saving.
        val accepting = cached.filter { it.acceptedStatus == InvitesDataModel.AcceptedStatus.LOADING }.map { it.inviteId }
        val fetched = remote.fetchInvites()
        fetched.filter { it.inviteId in accepting }.forEach { it.acceptedStatus = InvitesDataModel.AcceptedStatus.LOADING }
        cache.saveInvites(fetched)
        return fetched
    }

    /**
     * Drops the invite from the cache only.
     */
    fun removeInvite(inviteId: String) = cache.removeInvite(inviteId)

    fun areInvitesBeingAccepted() =
        cache.getInvites().any { it.acceptedStatus == InvitesDataModel.AcceptedStatus.LOADING }
}
