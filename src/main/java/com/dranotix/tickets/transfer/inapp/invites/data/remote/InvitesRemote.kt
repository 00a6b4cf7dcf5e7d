/*
 * The source of the member's invites from the backend, read by the invites repository.
 */
package com.dranotix.tickets.transfer.inapp.invites.data.remote

import com.dranotix.tickets.transfer.inapp.common.data.model.InvitesDataModel

internal interface InvitesRemote {
    suspend fun fetchInvites(): List<InvitesDataModel>
}
