/*
 * Loads the member's invites through the repository and maps them to domain Invites, gated by the
 * invites setting.
 */
package com.dranotix.tickets.transfer.inapp.invites.domain.interactors

import com.dranotix.tickets.login.ConfigManager
import com.dranotix.tickets.transfer.inapp.invites.data.InvitesRepositoryImpl
import com.dranotix.tickets.transfer.inapp.invites.data.mapper.mapToDomain
import com.dranotix.tickets.transfer.inapp.invites.domain.model.Invite

/**
 * The member's pending invites; none when invites are turned off in the settings.
 */
internal class GetInvites(
    private val repository: InvitesRepositoryImpl,
    private val configManager: ConfigManager
) {
    /**
     * The setting is read on every call; when it is off, neither the cache nor the backend is
     * touched.
     */
    suspend operator fun invoke(forceRefresh: Boolean): List<Invite> =
        if (configManager.mInvitesEnabled) repository.getInvites(forceRefresh).mapToDomain() else emptyList()
}
