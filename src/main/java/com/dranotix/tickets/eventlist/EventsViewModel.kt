/*
 * Holds the events screen's state and the invites screen's results for the fragments of the events
 * pager. Events come from TmxEventListModel. Each successful fetch is saved as the single stored
 * answer and replaces the state, while a failed fetch keeps the shown lists and sets showError.
 * Invite actions run through dispatchInviteEvent, and their results, the invites bus posts and the
 * accept-ticket results collected in init are all emitted to invitesState. Every collector started
 * here lives in viewModelScope.
 */
package com.dranotix.tickets.eventlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.dranotix.tickets.datastore.TmxListDataStorage
import com.dranotix.tickets.transfer.inapp.acceptticket.domain.interactors.AcceptTicket
import com.dranotix.tickets.transfer.inapp.acceptticket.domain.interactors.SubscribeAcceptTicket
import com.dranotix.tickets.transfer.inapp.details.domain.interactors.GetEventDetails
import com.dranotix.tickets.transfer.inapp.invites.domain.interactors.AreInvitesBeingAccepted
import com.dranotix.tickets.transfer.inapp.invites.domain.interactors.GetInvites
import com.dranotix.tickets.transfer.inapp.invites.domain.interactors.RemoveInvite
import com.dranotix.tickets.transfer.inapp.details.ui.model.EventDetailUIModel
import com.dranotix.tickets.transfer.inapp.invites.presentation.InvitesState
import com.dranotix.tickets.transfer.inapp.invites.ui.InvitesEvents
import com.dranotix.tickets.transfer.inapp.invites.presentation.toItem
import com.dranotix.tickets.transfer.inapp.invites.ui.recyclerview.senderDisplayName
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * What the events screen shows: loading is a first load with nothing to show, updating a reload
 * over the events already shown.
 */
data class EventsState(
    val showLoadingEvents: Boolean = false,
    val showUpdatingEvents: Boolean = false,
    val showError: Boolean = false,
    val events: List<TmxEventListModel.EventInfo>? = null,
    val pastEvents: List<TmxEventListModel.EventInfo>? = null
)

/**
 * Loads the member's upcoming and past events; the last answer is stored and shown first on the
 * next load. A post on the event list bus reloads the events.
 */
internal class EventsViewModel(
    private val model: TmxEventListModel,
    private val listStorage: TmxListDataStorage<TmxEventListResponseBody>,
    eventListBusManager: MutableSharedFlow<Unit>,
    val invitesBusManager: MutableSharedFlow<Unit>,
    val interactorParams: InteractorParams,
    val subscribeAcceptTicket: SubscribeAcceptTicket
) : ViewModel() {

    /**
     * Starts with no lists and no flags set, so collectors see an idle, empty state until
     * loadEvents or updateAllEvents runs.
     */
    private val state = MutableStateFlow(EventsState())
    val eventsState: StateFlow<EventsState> = state
    /**
     * The one running fetch, kept so that a newer fetch can cancel it and a stale answer cannot
     * overwrite a newer state.
     */
    private var fetchJob: Job? = null
    /**
     * A shared flow with no replay, so each invites result arrives as a one-time event and two
     * equal results in a row are both delivered. Results emitted with no collector are lost. The
     * buffer of 16 lets emit return without waiting on a slow collector.
     */
    private val invites = MutableSharedFlow<InvitesState>(extraBufferCapacity = 16)
    val invitesState: SharedFlow<InvitesState> = invites

    init {
        // Each post on the event list bus reloads the events over the ones already shown.
        viewModelScope.launch { eventListBusManager.collect { updateAllEvents() } }
        // Each post on the invites bus tells the invites screen to load its invites.
        viewModelScope.launch { invitesBusManager.collect { invites.emit(InvitesState(loadInvites = true)) } }
        viewModelScope.launch {
            // Each accept result becomes either the accepted invite's id or an AcceptInvite error
            // carrying the failure's message.
            subscribeAcceptTicket().collect {
                invites.emit(
                    if (it.error == null) InvitesState(inviteAccepted = it.inviteId)
                    else InvitesState(errorType = InvitesState.ErrorInviteType.AcceptInvite(it.error.message))
                )
            }
        }
    }

    /**
     * Runs an invite event; what comes of it reaches the invites screen through invitesState. A
     * forced reload is skipped while an invite is being accepted: a successful accept reloads them.
     */
    fun dispatchInviteEvent(event: InvitesEvents) {
        viewModelScope.launch {
            when (event) {
                is InvitesEvents.LoadInvites -> {
                    // Returning before any emit means a skipped forced reload sends the invites
                    // screen nothing, not even a loading state.
                    if (event.forceRefresh && interactorParams.areInvitesBeingAccepted()) return@launch
                    // The loading state goes out before the request, so the progress shows while
                    // getInvites runs.
                    invites.emit(InvitesState(loadingType = InvitesState.LoadingType.Invites))
                    invites.emit(invitesStateOf(InvitesState.ErrorInviteType::InvitesList) {
                        val list = interactorParams.getInvites(event.forceRefresh)
                        // An empty invite list on an empty events page becomes the combined
                        // no-events-no-invites state. An empty list with events shown is sent as
                        // an empty invites list.
                        if (list.isEmpty() && event.isEventsEmpty) InvitesState(noEventsAndNoInvites = true)
                        else InvitesState(invites = list.map { it.toItem() })
                    })
                }
                is InvitesEvents.AcceptInvite -> {
                    invites.emit(InvitesState(loadingType = InvitesState.LoadingType.AcceptInvite(event.id)))
                    // No result is emitted here; the outcome comes back through the
                    // subscribeAcceptTicket collector started in init.
                    interactorParams.acceptTicket(event.id)
                }
                is InvitesEvents.ViewInviteDetails -> {
                    invites.emit(InvitesState(loadingType = InvitesState.LoadingType.InviteDetails))
                    invites.emit(invitesStateOf(InvitesState.ErrorInviteType::InviteDetails) {
                        val details = interactorParams.getEventDetails(event.eventId)
                        // Name, date and venue come from the fetched details, while the sender's
                        // shown name, the note and the invite id come from the dispatched event.
                        InvitesState(inviteDetails = EventDetailUIModel(details.eventName, details.eventDate, details.venue?.venueName,
                            senderDisplayName(event.senderName, event.senderLastName, event.senderEmail), event.note, event.inviteId))
                    })
                }
                is InvitesEvents.DismissInvite -> {
                    // The invite is removed first. If removeInvite throws, the coroutine ends and
                    // neither the dismiss nor the events reload is emitted.
                    interactorParams.removeInvite(event.id)
                    invites.emit(InvitesState(inviteToDismiss = event.id))
                    invites.emit(InvitesState(loadEvents = true))
                }
                InvitesEvents.LoadEvents -> loadEvents()
            }
        }
    }

    /** The state [block] gives, or the error of its request when it fails. */
    private suspend fun invitesStateOf(error: (String?) -> InvitesState.ErrorInviteType, block: suspend () -> InvitesState) = try {
        block()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that a cancelled coroutine stops instead of reporting an
        // error state.
        throw e
    } catch (e: Exception) {
        InvitesState(errorType = error(e.message))
    }

    fun loadEvents() {
        // Only the first stored answer is used. With none stored, the screen shows the first-load
        // progress; otherwise the stored events appear at once with the update progress while the
        // fetch runs.
        val stored = listStorage.load().firstOrNull()
        state.value = stored?.toState()?.copy(showUpdatingEvents = true) ?: EventsState(showLoadingEvents = true)
        fetchEvents()
    }

    fun updateAllEvents() {
        // The shown lists stay; only the flags change before the fetch starts.
        state.update { it.copy(showUpdatingEvents = true, showError = false) }
        fetchEvents()
    }

    /** Puts the given event in place of the listed event with its id; null changes nothing. */
    fun updateEvent(event: TmxEventListModel.EventInfo?) {
        if (event == null) return
        // A null list stays null, and every entry whose id matches is swapped. For example,
        // replacing id 7 in [5, 7] gives [5, new 7].
        val replace = { list: List<TmxEventListModel.EventInfo>? -> list?.map { if (it.eventId == event.eventId) event else it } }
        state.update { it.copy(events = replace(it.events), pastEvents = replace(it.pastEvents)) }
    }

    private fun fetchEvents() {
        // Cancelling the previous fetch first makes the last call win: only its answer is saved
        // and shown.
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            try {
                val body = model.fetchEvents()
                // The answer is saved as a one-element list, which loadEvents reads back with
                // firstOrNull.
                listStorage.save(listOf(body))
                // A fresh state clears the loading, updating and error flags together.
                state.value = body.toState()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The lists already shown are kept, so after a failed reload the stored or earlier
                // events stay visible under the error.
                state.update { it.copy(showLoadingEvents = false, showUpdatingEvents = false, showError = true) }
            }
        }
    }

    /**
     * Null lists in the answer become empty lists, so after any successful fetch events and
     * pastEvents are non-null.
     */
    private fun TmxEventListResponseBody.toState() = EventsState(
        events = events.orEmpty().map(TmxEventListModel::toEventInfo),
        pastEvents = pastEvents.orEmpty().map(TmxEventListModel::toEventInfo)
    )

    class InteractorParams(
        val getInvites: GetInvites,
        val removeInvite: RemoveInvite,
        val areInvitesBeingAccepted: AreInvitesBeingAccepted,
        val getEventDetails: GetEventDetails,
        val acceptTicket: AcceptTicket
    )

    /** Hands ViewModelProvider the view model built by the fragment. */
    class Factory(private val viewModel: EventsViewModel) : ViewModelProvider.Factory {
        // The cast to T is unchecked: the same instance is returned whatever class is asked for.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = viewModel as T
    }
}
