/*
 * Tests the invite data layer directly: the invites API against the local server, the
 * JSON-to-domain mappers, and accepting an invite through repositories that share one
 * InvitesCacheImpl. Suspending calls run on MainScope through onMain, because the request queue
 * answers on the main thread. waitFor keeps that looper turning until the coroutine finishes. Each
 * test that starts a server stops it in finally, so a failed assertion does not leave it running.
 */
package com.dranotix.tickets

import com.dranotix.stub.TicketsApiServer.MEMBER
import com.dranotix.tickets.eventlist.TmxEventListRepoImpl
import com.dranotix.tickets.login.TokenManager
import com.dranotix.tickets.network.TmxNetworkRequestQueue
import com.dranotix.tickets.transfer.inapp.acceptticket.data.AcceptTicketRepositoryImpl
import com.dranotix.tickets.transfer.inapp.acceptticket.domain.model.AcceptTicketResult
import com.dranotix.tickets.transfer.inapp.acceptticket.remote.AcceptTicketApiImpl
import com.dranotix.tickets.transfer.inapp.common.cache.InvitesCacheImpl
import com.dranotix.tickets.transfer.inapp.common.data.model.InvitesDataModel
import com.dranotix.tickets.transfer.inapp.invites.data.InvitesRepositoryImpl
import com.dranotix.tickets.transfer.inapp.invites.data.mapper.mapToDomain
import com.dranotix.tickets.transfer.inapp.invites.remote.api.InvitesApi
import com.dranotix.tickets.transfer.inapp.invites.remote.mapper.mapToData
import com.dranotix.tickets.transfer.inapp.invites.remote.model.invitesResponsefromJson
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InvitesDataTest {

    /** Runs the suspending block on the main thread, where the queue answers, and waits for it. */
    private fun <T> onMain(block: suspend () -> T): Result<T> {
        // result stays null until the block ends, which is what waitFor polls; runCatching turns a
        // thrown exception into a failed Result that tests can inspect with exceptionOrNull.
        var result: Result<T>? = null
        MainScope().launch { result = runCatching { block() } }
        waitFor { result != null }
        return result!!
    }

    @Test
    fun invitesApiSendsTheArchticsTokenOnlyWhenOneIsStored() {
        val server = startTicketsApi(MEMBER)
        try {
            val api = InvitesApi(appContext, TmxNetworkRequestQueue.getInstance(appContext))
            // single() also asserts that MEMBER has exactly one invite.
            val invite = onMain { api.fetchInvites() }.getOrThrow().single()
            assertEquals(listOf("INV-1", "E4", "Ann"), listOf(invite.inviteId, invite.eventId, invite.senderName))
            assertTrue(server.received.last().startsWith("GET /tickets/v1/member/invites.json "))
            // As the cleared-token check below shows, a log line ending in " -" marks a request
            // sent without a token.
            assertTrue(!server.received.last().endsWith(" -"))

            TokenManager.getInstance(appContext).clearTokens()
            // Once the tokens are cleared the fetch fails, yet the request still reaches the
            // server without a token.
            assertNotNull(onMain { api.fetchInvites() }.exceptionOrNull())
            assertTrue(server.received.last().endsWith("/member/invites.json -"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun hostInvitesTakeTheHostEventIdOthersTheEventId() {
        // Builds one invite's JSON with ids derived from id; for example, id 1 gives event E-1 and
        // host event H-1.
        val invite = { id: String, source: String ->
            """{"creationDatetime":"","events":[{"id":"E-$id","hostEventId":"H-$id"}],"expirationDatetime":"","id":"$id",
               "note":"n","sender":{"firstName":"Ann","memberType":"X"},"status":"PENDING","source":"$source"}"""
        }
        val invites = "[${invite("1", "HOST")},${invite("2", "ARCHTICS")}]".invitesResponsefromJson().mapToData().mapToDomain()
        // A HOST source takes hostEventId (1 gives H-1); ARCHTICS takes the event id (2 gives
        // E-2).
        assertEquals(listOf("1" to "H-1", "2" to "E-2"), invites.map { it.inviteId to it.eventId })
        assertEquals("Ann", invites[0].senderName)
    }

    @Test
    fun acceptedInviteLeavesTheListAndItsEventJoinsTheMembersEvents() {
        val server = startTicketsApi(MEMBER)
        try {
            val queue = TmxNetworkRequestQueue.getInstance(appContext)
            val cache = InvitesCacheImpl()
            val invites = InvitesRepositoryImpl(InvitesApi(appContext, queue), cache)
            // Both repositories share one cache, so an acceptance updates the invite that the
            // invites repository cached.
            val accept = AcceptTicketRepositoryImpl(AcceptTicketApiImpl(appContext, queue), cache)
            val results = mutableListOf<AcceptTicketResult>()
            // The collector starts before any accept, so it records every emitted result in order.
            MainScope().launch { accept.acceptResults.collect { results += it } }
            // Fills the shared cache with MEMBER's single invite before any accept is tried.
            onMain { invites.getInvites(forceRefresh = false) }.getOrThrow()

            // An unknown invite id must emit exactly one result, and that result carries an error.
            onMain { accept.acceptTicket("NO-SUCH-INVITE") }
            assertNotNull(results.single().error)
            onMain { accept.acceptTicket("INV-1") }
            assertNull(results.last().error)
            assertEquals(InvitesDataModel.AcceptedStatus.DONE, cache.getInvites().single().acceptedStatus)

            // After the acceptance a forced refresh returns no invites, and E4, the invite's
            // event, follows E1 and E2.
            assertEquals(emptyList<InvitesDataModel>(), onMain { invites.getInvites(forceRefresh = true) }.getOrThrow())
            val events = onMain { TmxEventListRepoImpl(appContext, queue).fetchEvents() }.getOrThrow().events!!
            assertEquals(listOf("E1", "E2", "E4"), events.map { it.tapEventId })
        } finally {
            server.stop()
        }
    }
}
