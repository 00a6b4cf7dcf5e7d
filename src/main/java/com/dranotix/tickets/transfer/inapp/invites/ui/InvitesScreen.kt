/*
 * Keeps a local copy of the invite rows and pushes a fresh snapshot through showInvites after
 * every change. UiAction also drives the progress view, the empty-screen view and toasts, while
 * FlowAction opens the details activity or asks the view model to load events. An accepted row
 * goes from ACCEPTING to ACCEPTED, and a second later a DismissInvite event goes to the view
 * model.
 */
package com.dranotix.tickets.transfer.inapp.invites.ui

import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dranotix.tickets.R
import com.dranotix.tickets.eventlist.EventsViewModel
import com.dranotix.tickets.transfer.inapp.details.TransferInAppDetailsActivity
import com.dranotix.tickets.transfer.inapp.details.ui.model.EventDetailUIModel
import com.dranotix.tickets.transfer.inapp.invites.presentation.InvitesState
import com.dranotix.tickets.transfer.inapp.invites.ui.recyclerview.InviteItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The pending invites above the upcoming events. It follows the view model's invite states for as
 * long as the fragment's view lives, and hands the invite rows to showInvites; the page asks for
 * the invites whenever its events are loaded.
 */
internal class InvitesScreen(
    private val fragment: Fragment,
    val viewModel: EventsViewModel,
    private val progress: View,
    private val noEventsAndNoInvites: View,
    private val showInvites: (List<InviteItem>) -> Unit
) {
    /**
     * Read when the screen is built, so it must be created while the fragment has a view; Fragment
     * throws otherwise.
     */
    val lifecycleOwner: LifecycleOwner = fragment.viewLifecycleOwner

    /**
     * The only list of rows this class edits. showInvites always gets a snapshot, so later edits
     * here do not change a list already handed out.
     */
    private val invites = mutableListOf<InviteItem>()

    val uiAction = UiAction()
    val flowAction = FlowAction()

    init {
        lifecycleOwner.lifecycleScope.launch {
            viewModel.invitesState.collect { handleInvitesState(it) }
        }
    }

    /**
     * The accepted row shows its accepted look for a moment, then it is dismissed.
     */
    suspend fun handleInviteAccepted(stateUi: InvitesState) {
        val inviteId = stateUi.inviteAccepted ?: return
        uiAction.setAcceptingState(inviteId, InviteItem.State.ACCEPTED)
        // Example: accepted at 0 ms, the row keeps its accepted look until about 1000 ms, and then
        // the dismiss is dispatched.
        delay(ACCEPTED_SHOWN_MILLIS)
        viewModel.dispatchInviteEvent(InvitesEvents.DismissInvite(inviteId))
    }

    inner class UiAction {
        fun loadInvites(items: List<InviteItem>) {
            progress.isVisible = false
            noEventsAndNoInvites.isVisible = false
            invites.clear()
            invites += items
            showInvites(invites.toList())
        }

        fun dismissInvite(inviteId: String) {
            invites.removeAll { it.inviteId == inviteId }
            showInvites(invites.toList())
        }

        fun showLoadingForInvite(inviteId: String) = setAcceptingState(inviteId, InviteItem.State.ACCEPTING)

        fun showLoadingForDetails() {
            progress.isVisible = true
        }

        fun showLoadingForFetchingInvites() {
            progress.isVisible = true
        }

        /**
         * The error names no invite, so every row still accepting can be pressed again.
         */
        fun showErrorForAcceptingInvite(msg: String?) {
            // filter copies the matching rows first, so replacing list entries inside forEach does
            // not disturb the iteration.
            invites.filter { it.acceptingState == InviteItem.State.ACCEPTING }
                .forEach { setAcceptingState(it.inviteId, InviteItem.State.NORMAL) }
            showError(msg, R.string.tickets_invite_accept_error)
        }

        fun showErrorForFetchingDetails(msg: String?) = showError(msg, R.string.tickets_invite_details_error)

        fun showErrorForFetchingInvites(msg: String?) = showError(msg, R.string.tickets_invites_error)

        fun showNoEventsAndNoInvitesScreen() {
            progress.isVisible = false
            noEventsAndNoInvites.isVisible = true
        }

        internal fun setAcceptingState(inviteId: String, state: InviteItem.State) {
            // An id not in the list changes no row but still republishes the list.
            val index = invites.indexOfFirst { it.inviteId == inviteId }
            // Rows are replaced with copies rather than changed in place, so earlier snapshots
            // keep their old state.
            if (index >= 0) invites[index] = invites[index].copy(acceptingState = state)
            showInvites(invites.toList())
        }

        private fun showError(msg: String?, defaultMsg: Int) {
            // The spinner hides even when the fragment is detached, because only the toast needs a
            // context. A null msg falls back to the given string resource.
            progress.isVisible = false
            val context = fragment.context ?: return
            Toast.makeText(context, msg ?: context.getString(defaultMsg), Toast.LENGTH_LONG).show()
        }
    }

    inner class FlowAction {
        fun goToDetailsScreen(details: EventDetailUIModel) {
            progress.isVisible = false
            TransferInAppDetailsActivity.newInstance(fragment, details)
        }

        fun loadEvents() = viewModel.dispatchInviteEvent(InvitesEvents.LoadEvents)
    }

    private companion object {
        const val ACCEPTED_SHOWN_MILLIS = 1000L
    }
}
