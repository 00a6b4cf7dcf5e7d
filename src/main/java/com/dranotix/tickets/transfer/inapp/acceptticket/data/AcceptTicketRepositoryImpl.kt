/*
 * Runs invite accepts against the backend, tracks each invite's accepting state in the invites
 * cache and publishes every outcome on acceptResults. An exception from the API call puts the
 * cached invite back to IDLE and is wrapped in the result instead of being thrown to the caller.
 */
package com.dranotix.tickets.transfer.inapp.acceptticket.data

import com.dranotix.tickets.ticketssdk.TicketsSDKSingleton
import com.dranotix.tickets.transfer.inapp.acceptticket.domain.model.AcceptTicketResult
import com.dranotix.tickets.transfer.inapp.acceptticket.remote.AcceptTicketApiImpl
import com.dranotix.tickets.transfer.inapp.common.cache.InvitesCacheImpl
import com.dranotix.tickets.transfer.inapp.common.cache.model.InviteEntity
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

internal class AcceptTicketRepositoryImpl(
    private val api: AcceptTicketApiImpl,
    private val cache: InvitesCacheImpl
) {
    /**
     * There is no replay, so a result emitted while nobody collects is lost and subscribers must
     * be collecting before acceptTicket runs. The buffer of 8 lets emit return without waiting for
     * slow collectors.
     */
    private val results = MutableSharedFlow<AcceptTicketResult>(extraBufferCapacity = 8)
    val acceptResults: SharedFlow<AcceptTicketResult> = results

    /**
     * The invite is marked as being accepted until the backend answers. Once accepted, the event
     * list and the invites of every screen are told to reload.
     */
    suspend fun acceptTicket(inviteId: String) {
        cache.setAcceptedStatus(inviteId, InviteEntity.AcceptedStatus.LOADING)
        val result = try {
            api.acceptTicket(inviteId)
            cache.setAcceptedStatus(inviteId, InviteEntity.AcceptedStatus.DONE)
            AcceptTicketResult(inviteId)
        } catch (e: Exception) {
            cache.setAcceptedStatus(inviteId, InviteEntity.AcceptedStatus.IDLE)
            AcceptTicketResult(inviteId, e)
        }
        results.emit(result)
        if (result.error == null) {
            TicketsSDKSingleton.eventListBusManager.emit(Unit)
            TicketsSDKSingleton.invitesBusManager.emit(Unit)
        }
    }
}
