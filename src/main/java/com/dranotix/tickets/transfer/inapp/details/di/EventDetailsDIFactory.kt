/*
 * Wires the invite details screen's accept flow: a repository over its own API and a fresh invites
 * cache, two interactors, and the view updates they drive. ScreenController.acceptTicket turns the
 * button to accepting and starts the request in the activity's lifecycle scope. listenInvite
 * collects the repository's results and either finishes the activity or restores the button and
 * shows the error. listenInvite has to be collecting before acceptTicket is called, since a result
 * emitted with no collector is dropped.
 */
package com.dranotix.tickets.transfer.inapp.details.di

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.dranotix.tickets.R
import com.dranotix.tickets.network.TmxNetworkRequestQueue
import com.dranotix.tickets.transfer.inapp.acceptticket.data.AcceptTicketRepositoryImpl
import com.dranotix.tickets.transfer.inapp.acceptticket.domain.interactors.AcceptTicket
import com.dranotix.tickets.transfer.inapp.acceptticket.domain.interactors.SubscribeAcceptTicket
import com.dranotix.tickets.transfer.inapp.acceptticket.remote.AcceptTicketApiImpl
import com.dranotix.tickets.transfer.inapp.common.cache.InvitesCacheImpl
import com.dranotix.tickets.transfer.inapp.common.widget.ButtonAcceptInvite
import com.dranotix.tickets.transfer.inapp.details.TransferInAppDetailsActivity
import com.dranotix.tickets.transfer.inapp.details.ui.model.EventDetailUIModel
import com.dranotix.tickets.transfer.inapp.invites.ui.recyclerview.InviteItem
import kotlinx.coroutines.launch

/**
 * Builds what the invite details screen uses: its views and its own accept interactors. A
 * successful accept also tells the events list and its invites to reload.
 */
internal class EventDetailsDIFactory(
    private val activity: TransferInAppDetailsActivity,
    requestQueue: TmxNetworkRequestQueue
) {
    /**
     * This cache is built here and handed only to this repository, so its accepting states last
     * only as long as this factory.
     */
    private val repository = AcceptTicketRepositoryImpl(AcceptTicketApiImpl(activity, requestQueue), InvitesCacheImpl())

    /**
     * Declared before screenController, whose methods reach it through the outer instance.
     */
    val uiActions = UiActions()
    val screenController = ScreenController(AcceptTicket(repository), SubscribeAcceptTicket(repository))

    inner class UiActions {
        // Looked up on every use, so these work only once the activity's layout is set.
        private val acceptButton get() = activity.findViewById<ButtonAcceptInvite>(R.id.tickets_transfer_inapp_details_accept_button)
        private val error get() = activity.findViewById<View>(R.id.tickets_transfer_inapp_details_error)

        fun showDetails(details: EventDetailUIModel) {
            text(R.id.tickets_transfer_inapp_details_event_name, details.eventName)
            text(R.id.tickets_transfer_inapp_details_event_date, details.eventDate)
            text(R.id.tickets_transfer_inapp_details_venue, details.venue)
            // Without a sender name, the text is set to null rather than formatted.
            text(R.id.tickets_transfer_inapp_details_sender, details.senderName?.let { activity.getString(R.string.tickets_invite_from, it) })
            text(R.id.tickets_transfer_inapp_details_note, details.note)
        }

        fun showAccepting() {
            // Hides an earlier failure's message when the member retries.
            error.isVisible = false
            acceptButton.state = InviteItem.State.ACCEPTING
        }

        fun showAccepted() {
            acceptButton.state = InviteItem.State.ACCEPTED
        }

        fun showAcceptError() {
            acceptButton.state = InviteItem.State.NORMAL
            error.isVisible = true
        }

        private fun text(id: Int, value: String?) {
            activity.findViewById<TextView>(id).text = value
        }
    }

    inner class ScreenController(
        private val acceptTicket: AcceptTicket,
        private val subscribeAcceptTicket: SubscribeAcceptTicket
    ) {
        fun acceptTicket(inviteId: String) {
            uiActions.showAccepting()
            // Cancelled with the activity; the outcome comes back through listenInvite, not from
            // this call.
            activity.lifecycleScope.launch { acceptTicket.invoke(inviteId) }
        }

        /** Once the invite is accepted the screen closes; a failed accept shows the error. */
        fun listenInvite() {
            activity.lifecycleScope.launch {
                // Never completes on its own; it stops when the lifecycle scope is cancelled.
                subscribeAcceptTicket().collect { result ->
                    if (result.error == null) {
                        uiActions.showAccepted()
                        activity.finish()
                    } else {
                        uiActions.showAcceptError()
                    }
                }
            }
        }
    }
}
