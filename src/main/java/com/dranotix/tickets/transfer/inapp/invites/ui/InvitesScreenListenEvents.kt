/*
 * Turns one InvitesState into a single screen reaction. The when checks fields in a fixed order:
 * the invite list, details, an accepted invite, a dismissal, loading, errors, and then the boolean
 * flags. It sends the first match to uiAction for view updates, to flowAction for navigation, or
 * back to viewModel as a new event.
 */
package com.dranotix.tickets.transfer.inapp.invites.ui

import androidx.lifecycle.lifecycleScope
import com.dranotix.tickets.transfer.inapp.invites.presentation.InvitesState
import kotlinx.coroutines.launch

// Reacts to the first applicable part of the state, in priority order.
internal fun InvitesScreen.handleInvitesState(state: InvitesState) {
    // Only the first true branch runs. For example, a state with invites set and errorType
    // AcceptInvite only loads invites, and the error stays unshown for that state.
    when {
        state.invites != null -> {
            uiAction.loadInvites(state.invites)
        }
        state.inviteDetails != null -> {
            flowAction.goToDetailsScreen(state.inviteDetails)
        }
        state.inviteAccepted != null -> {
            // The work runs in lifecycleOwner's lifecycleScope, so it is cancelled once that
            // lifecycle is destroyed.
            lifecycleOwner.lifecycleScope.launch {
                handleInviteAccepted(stateUi = state)
            }
        }
        state.inviteToDismiss != null -> {
            uiAction.dismissInvite(state.inviteToDismiss)
        }
        // The outer check already rules out Idle, so this branch always ends in one of the three
        // loading calls.
        state.loadingType != InvitesState.LoadingType.Idle -> {
            when (val loadingType = state.loadingType) {
                is InvitesState.LoadingType.AcceptInvite -> {
                    uiAction.showLoadingForInvite(loadingType.inviteId)
                }
                InvitesState.LoadingType.InviteDetails -> {
                    uiAction.showLoadingForDetails()
                }
                InvitesState.LoadingType.Invites -> {
                    uiAction.showLoadingForFetchingInvites()
                }
                // This branch is never reached after the outer guard; it keeps the when covering
                // every LoadingType.
                InvitesState.LoadingType.Idle -> Unit
            }
        }
        state.errorType != InvitesState.ErrorInviteType.None -> {
            when (val errorType = state.errorType) {
                is InvitesState.ErrorInviteType.AcceptInvite -> {
                    uiAction.showErrorForAcceptingInvite(errorType.msg)
                }
                is InvitesState.ErrorInviteType.InviteDetails -> {
                    uiAction.showErrorForFetchingDetails(errorType.msg)
                }
                is InvitesState.ErrorInviteType.InvitesList -> {
                    uiAction.showErrorForFetchingInvites(errorType.msg)
                }
                // This branch is never reached after the outer guard on errorType.
                InvitesState.ErrorInviteType.None -> Unit
            }
        }
        state.loadEvents -> {
            flowAction.loadEvents()
        }
        state.loadInvites -> {
            // Asks the view model to load invites again rather than changing the view directly.
            viewModel.dispatchInviteEvent(InvitesEvents.LoadInvites(true))
        }
        state.noEventsAndNoInvites -> {
            uiAction.showNoEventsAndNoInvitesScreen()
        }
    }
}
