/*
 * Covers invites on the events screen end to end against the local server. It checks the invite
 * row above MEMBER's events, the deny and accept paths on the details screen, accepting from the
 * row and a failed accept. It also checks how InvitesScreen applies an InvitesState. eventsScreen
 * starts the server and hosts EventsContainerFragment in a plain activity. rows() reads the
 * upcoming list as strings, so one list comparison checks both order and content. Started screens
 * are destroyed in @After before the server stops.
 */
package com.dranotix.tickets.transfer.inapp

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dranotix.stub.TicketsApiServer
import com.dranotix.stub.TicketsApiServer.MEMBER
import com.dranotix.tickets.R
import com.dranotix.tickets.Screens
import com.dranotix.tickets.eventlist.EventSource
import com.dranotix.tickets.eventlist.EventsContainerFragment
import com.dranotix.tickets.eventlist.EventsFragment
import com.dranotix.tickets.eventlist.EventsViewModel
import com.dranotix.tickets.eventlist.TmxEventListView
import com.dranotix.tickets.startTicketsApi
import com.dranotix.tickets.transfer.inapp.details.TransferInAppDetailsActivity
import com.dranotix.tickets.transfer.inapp.details.ui.model.EventDetailUIModel
import com.dranotix.tickets.transfer.inapp.invites.presentation.InvitesState
import com.dranotix.tickets.transfer.inapp.invites.ui.InvitesScreen
import com.dranotix.tickets.transfer.inapp.invites.ui.handleInvitesState
import com.dranotix.tickets.transfer.inapp.invites.ui.recyclerview.InviteItem
import com.dranotix.tickets.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InvitesTest {
    /**
     * lateinit; every test must assign it, either directly or through eventsScreen, because stop()
     * reads it.
     */
    private lateinit var server: TicketsApiServer

    private val screens = Screens()

    @After
    fun stop() {
        screens.destroyAll()
        server.stop()
    }

    private fun eventsScreen(): AppCompatActivity {
        server = startTicketsApi(MEMBER)
        val activity = screens.start(AppCompatActivity::class.java)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, EventsContainerFragment.newInstance()).commitNow()
        return activity
    }

    /** The upcoming list's rows: "invite <sender> / <note>" or the event's name. */
    private fun AppCompatActivity.rows(): List<String> {
        // Returns an empty list while the list is not yet inflated, so waitFor can poll from the
        // start.
        val list = findViewById<RecyclerView>(R.id.tickets_event_list) ?: return emptyList()
        // A row that has a sender view is an invite row; any other row reads its event name.
        return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
            row.findViewById<TextView>(R.id.tickets_invite_sender)?.let { "invite ${it.text} / ${row.text(R.id.tickets_invite_note)}" }
                ?: row.text(R.id.tickets_event_name)
        }
    }

    /**
     * Throws if the view has no such id.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun inviteIsViewedDeniedAndAcceptedFromItsDetails() {
        val activity = eventsScreen()
        // The invite row is expected first, ahead of the member's two events.
        waitFor { activity.rows() == listOf("invite From Ann Lee / Enjoy the game", "Saints vs Falcons", "Saints vs Rams") }

        activity.findViewById<View>(R.id.tickets_invite_view_button).performClick()
        // The view button starts the details activity, which Robolectric only records; the intent
        // is replayed into a real screen below.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        val denied = screens.start(TransferInAppDetailsActivity::class.java, intent)
        val screen = denied.window.decorView
        assertEquals("Saints vs Jets", screen.text(R.id.tickets_transfer_inapp_details_event_name))
        assertEquals("From Ann Lee", screen.text(R.id.tickets_transfer_inapp_details_sender))
        assertEquals("Enjoy the game", screen.text(R.id.tickets_transfer_inapp_details_note))
        denied.findViewById<View>(R.id.tickets_transfer_inapp_details_deny_button).performClick()
        // Deny finishes the screen synchronously, within the click.
        assertTrue(denied.isFinishing)

        // The same intent opens a second details screen for the accept path.
        val details = screens.start(TransferInAppDetailsActivity::class.java, intent)
        details.findViewById<TextView>(R.id.tickets_transfer_inapp_details_accept_button).apply {
            performClick()
            // Right after the click, before the server answers, the button shows the in-progress
            // label and is disabled.
            assertEquals("Accepting…", text)
            assertFalse(isEnabled)
        }
        waitFor { details.isFinishing }
        assertTrue(server.received.any { it.startsWith("POST /tickets/v1/member/invites/INV-1/accept.json") })
        // After acceptance the invite row leaves the list, and its event joins at the end.
        waitFor { activity.rows() == listOf("Saints vs Falcons", "Saints vs Rams", "Saints vs Jets") }
    }

    @Test
    fun inviteAcceptedFromItsRowLeavesTheList() {
        val activity = eventsScreen()
        waitFor { activity.rows().size == 3 }
        activity.findViewById<View>(R.id.tickets_invite_accept_button).performClick()
        waitFor { activity.rows() == listOf("Saints vs Falcons", "Saints vs Rams", "Saints vs Jets") }
        assertTrue(server.received.any { it.startsWith("POST /tickets/v1/member/invites/INV-1/accept.json") })
    }

    @Test
    fun failedAcceptShowsItsErrorAndCanBeRetried() {
        server = startTicketsApi(MEMBER)
        // INV-GONE is an invite id the server is expected to reject, so the accept fails.
        val gone = EventDetailUIModel("Saints vs Jets", null, null, "Ann Lee", null, "INV-GONE")
        val intent = Intent(RuntimeEnvironment.getApplication(), TransferInAppDetailsActivity::class.java)
            .putExtra(TransferInAppDetailsActivity.EXTRA_EVENT_DETAILS, gone)
        val details = screens.start(TransferInAppDetailsActivity::class.java, intent)
        val accept = details.findViewById<TextView>(R.id.tickets_transfer_inapp_details_accept_button)
        accept.performClick()
        waitFor { details.findViewById<View>(R.id.tickets_transfer_inapp_details_error).visibility == View.VISIBLE }
        // On failure the button returns to its idle label and is enabled again, and the screen
        // stays open, so accept can be retried.
        assertEquals("Accept", accept.text)
        assertTrue(accept.isEnabled)
        assertFalse(details.isFinishing)
    }

    @Test
    fun onlyTheFirstSetPartOfAStateIsHandled() {
        val activity = eventsScreen()
        waitFor { activity.rows().isNotEmpty() }
        // The EventsFragment lives in the container's child manager, and its TmxEventListView page
        // lives in that fragment's own child manager.
        val events = activity.supportFragmentManager.fragments.first().childFragmentManager.fragments
            .first { it is EventsFragment }
        val page = events.childFragmentManager.fragments.first { it is TmxEventListView } as TmxEventListView
        // With the same owner, the provider returns the fragment's existing EventsViewModel.
        val viewModel = ViewModelProvider(events)[EventsViewModel::class.java]
        // Both views start GONE, so any change shows that handleInvitesState touched them.
        val progress = View(activity).apply { visibility = View.GONE }
        val empty = View(activity).apply { visibility = View.GONE }
        var shown: List<InviteItem>? = null
        val screen = InvitesScreen(page, viewModel, progress, empty) { shown = it }
        val invite = InviteItem("Bo", null, null, null, "INV-9", "E9", EventSource.HOST)
        val error = InvitesState.ErrorInviteType.InvitesList("boom")

        // Each state sets several parts, and only the first set one applies. The order is invites,
        // inviteToDismiss, loadingType, errorType, noEventsAndNoInvites; each later call drops the
        // part that won before.
        screen.handleInvitesState(InvitesState(invites = listOf(invite), inviteToDismiss = "INV-9", errorType = error))
        assertEquals(listOf(invite), shown)
        // Dismissing INV-9 empties the shown list, while the loading part is ignored and progress
        // stays GONE.
        screen.handleInvitesState(InvitesState(inviteToDismiss = "INV-9", loadingType = InvitesState.LoadingType.Invites, errorType = error))
        assertEquals(emptyList<InviteItem>(), shown)
        assertEquals(View.GONE, progress.visibility)
        screen.handleInvitesState(InvitesState(loadingType = InvitesState.LoadingType.Invites, errorType = error))
        // Loading beats the error: progress shows and no toast has appeared yet.
        assertEquals(View.VISIBLE, progress.visibility)
        assertNull(ShadowToast.getTextOfLatestToast())
        screen.handleInvitesState(InvitesState(errorType = error, noEventsAndNoInvites = true))
        // The error toasts its message, while the empty flag in the same state is ignored.
        assertEquals("boom", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, empty.visibility)
        screen.handleInvitesState(InvitesState(noEventsAndNoInvites = true))
        assertEquals(View.VISIBLE, empty.visibility)
    }
}
