/*
 * Shows the user's events in a two-tab pager, upcoming and past, whose tab labels carry event
 * counts, all driven by the `eventsState` flow of an `EventsViewModel`. The view model and its
 * event-list model are built lazily on first access, wiring one request queue, one invites cache,
 * the repositories and the invite and ticket interactors into it. `onViewCreated` builds the pager
 * and tabs, starts collecting state, then asks the view model to load events. While the fragment
 * is resumed, a local broadcast receiver turns event-update broadcasts into `updateEvent` or
 * `updateAllEvents` calls; it is registered in `onResume` and unregistered in `onPause`.
 */
package com.dranotix.tickets.eventlist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dranotix.tickets.R
import com.dranotix.tickets.databinding.TicketsFragmentEventsBinding
import com.dranotix.tickets.datastore.TmxListDataStorage
import com.dranotix.tickets.eventanalytic.UserAnalyticsActions
import com.dranotix.tickets.eventanalytic.UserAnalyticsDelegate
import com.dranotix.tickets.login.ConfigManager
import com.dranotix.tickets.network.TmxNetworkRequestQueue
import com.dranotix.tickets.ticketssdk.TicketsSDKSingleton
import com.dranotix.tickets.transfer.inapp.acceptticket.data.AcceptTicketRepositoryImpl
import com.dranotix.tickets.transfer.inapp.acceptticket.domain.interactors.AcceptTicket
import com.dranotix.tickets.transfer.inapp.acceptticket.domain.interactors.SubscribeAcceptTicket
import com.dranotix.tickets.transfer.inapp.acceptticket.remote.AcceptTicketApiImpl
import com.dranotix.tickets.transfer.inapp.common.cache.InvitesCacheImpl
import com.dranotix.tickets.transfer.inapp.details.data.repository.EventDetailsRepositoryImpl
import com.dranotix.tickets.transfer.inapp.details.domain.interactors.GetEventDetails
import com.dranotix.tickets.transfer.inapp.details.remote.EventDetailsApi
import com.dranotix.tickets.transfer.inapp.invites.data.InvitesRepositoryImpl
import com.dranotix.tickets.transfer.inapp.invites.domain.interactors.AreInvitesBeingAccepted
import com.dranotix.tickets.transfer.inapp.invites.domain.interactors.GetInvites
import com.dranotix.tickets.transfer.inapp.invites.domain.interactors.RemoveInvite
import com.dranotix.tickets.transfer.inapp.invites.remote.api.InvitesApi
import com.dranotix.tickets.util.GameDayHelper
import com.dranotix.tickets.util.Log
import com.dranotix.tickets.util.TMTicketsBrandingColor

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class EventsFragment : Fragment() {

	/**
	 * The array index equals the pager position, so 0 is upcoming and 1 is past; each title is
	 * read with a count as its format argument.
	 */
	companion object {
		/**
		 * Array with the tabs of the ViewPager
		 */
		val EVENT_TAB_TITLES = intArrayOf(
			R.string.upcoming_event_title,
			R.string.past_event_title
		)
	}

	/**
	 * Assigned in onCreateView; reading it before then throws, because it is lateinit.
	 */
	private lateinit var binding: TicketsFragmentEventsBinding

	/**
	 * First access must come after the fragment is attached, since requireContext throws
	 * otherwise; the view model factory below is the first to touch it.
	 */
	private val model: TmxEventListModel by lazy {
		val eventListRepo = TmxEventListRepoImpl(
			requireContext(),
			TmxNetworkRequestQueue.getInstance(requireContext())
		)
		TmxEventListModel(context, eventListRepo, ConfigManager.getInstance(context).mPrefetchEnabled, TmxListDataStorage(context, TmxEventListResponseBody.TmEvent::class.java))
	}

	private val viewModel: EventsViewModel by lazy {
		// The request queue, invites cache and repositories are shared between the interactors.
		val requestQueue = TmxNetworkRequestQueue.getInstance(requireActivity())
		// One cache instance is handed to both the invites repository and the accept-ticket
		// repository, so both work on the same cached invites.
		val invitesCache = InvitesCacheImpl()
		val invitesRepository = InvitesRepositoryImpl(
			InvitesApi(
				requireContext(),
				requestQueue
			),
			invitesCache
		)
		val getInvites = GetInvites(
			invitesRepository,
			ConfigManager.getInstance(
				context
			)
		)
		val removeInvite = RemoveInvite(invitesRepository)
		val areInvitesBeingAccepted = AreInvitesBeingAccepted(invitesRepository)
		val getEventDetails = GetEventDetails(
			EventDetailsRepositoryImpl(
				EventDetailsApi(
					requireContext(),
					requestQueue
				)
			)
		)
		val acceptTicketRepository = AcceptTicketRepositoryImpl(
			AcceptTicketApiImpl(
				requireContext(),
				requestQueue
			),
			invitesCache
		)
		val acceptTicket = AcceptTicket(acceptTicketRepository)
		val subscribeAcceptTicket = SubscribeAcceptTicket(acceptTicketRepository)
		// The provider is scoped to this fragment, so the class lookup returns the view model
		// already held in this fragment's store if there is one, and only otherwise uses the
		// factory.
		ViewModelProvider(
			this, EventsViewModel.Factory(
				EventsViewModel(
					model,
					TmxListDataStorage(
						context,
						TmxEventListResponseBody::class.java
					),
					TicketsSDKSingleton.eventListBusManager,
					TicketsSDKSingleton.invitesBusManager,

					EventsViewModel.InteractorParams(
						getInvites,
						removeInvite,
						areInvitesBeingAccepted,
						getEventDetails,
						acceptTicket
					),
					subscribeAcceptTicket
				)
			)
		)[EventsViewModel::class.java]
	}

	/**
	 * Read once from the activity and used as the tab strip background.
	 */
	private val brandingColor by lazy { TMTicketsBrandingColor.getBrandingColor(activity) }


	private val mUpdateReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			// Broadcasts without an action match neither branch and are dropped.
			if (intent.action == null) {
				return
			}
			when {
				intent.action.equals(
					// Update specific event.
					"com.dranotix.presencesdk.eventupdate",
					ignoreCase = true
				) -> {

					// getParcelableExtra returns null when the extra is absent, and that null is
					// passed on to updateEvent unchanged.
					val selectedEvent =
						intent.getParcelableExtra<TmxEventListModel.EventInfo>("selected_event")
					Log.d(TmxEventListView.TAG, "Updating event...")

					viewModel.updateEvent(selectedEvent)
				}
				intent.action.equals("com.dranotix.presencesdk.alleventsupdate", ignoreCase = true) -> {
					// Update all events
					if (intent.extras == null) {
						return
					}

					// This extra is only checked for emptiness; updateAllEvents is called without
					// it.
					val eventTickets = intent.extras!!.getString("event_tickets")
					if (TextUtils.isEmpty(eventTickets)) {
						Log.e(
							TmxEventListView.TAG,
							"Error fetching file name where event tickets are stored."
						)

						return
					}
					Log.d(TmxEventListView.TAG, "Updating ALL events...")
					viewModel.updateAllEvents()
				}
			}
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		binding = TicketsFragmentEventsBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		setupView()
		// setupView starts the state collector before loading is requested.
		viewModel.loadEvents()
	}

	private fun setupView() {
		// The adapter is tied to the child fragment manager and the view lifecycle, so its pages
		// follow this fragment's view rather than the fragment instance.
		binding.ticketsEventsPager.adapter = EventsPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
		binding.ticketsEventsTabLayout.setBackgroundColor(brandingColor)
		// Creates one tab per adapter item with a count of 0 in each title; for example, position
		// 1 becomes the past title formatted with 0 until a settled state rewrites it with the
		// real count.
		TabLayoutMediator(
			binding.ticketsEventsTabLayout, 
			binding.ticketsEventsPager,
			{ tab, position ->
				tab.text = getString(EVENT_TAB_TITLES[position], 0)
			}
		).attach()

		observeState(binding.ticketsEventsTabLayout)
	}

	private fun observeState(tabLayout: TabLayout) {
		// collectLatest cancels the block for an older state when a newer state arrives. The
		// collector ends with the view.
		viewLifecycleOwner.lifecycleScope.launch {
			viewModel.eventsState
				.collectLatest {
					binding.ticketsUpdateProgressBar.updateVisibility(it.showUpdatingEvents)
					binding.ticketsLoadingProgressbar.updateVisibility(it.showLoadingEvents)
					// Checked in order: during a load or update with an empty pager the empty
					// layout is shown; otherwise an error shows a toast and hides the update bar;
					// any other state reports loading false to the parent.
					if ((it.showUpdatingEvents || it.showLoadingEvents) && binding.ticketsEventsPager.adapter?.itemCount == 0) {
						binding.ticketsEmptyLayout.parent.updateVisibility(true)
					}
					else if (it.showError) {
						CustomToast(context)
							.setMessage(resources.getString(R.string.tickets_generic_toast_error))
							.setColor(R.color.tmtOnError)
							.setMessageColor(R.color.tictetovalyTeal)
							.show()
						binding.ticketsUpdateProgressBar.updateVisibility(false)
					}
					else {
						// Nothing is sent when there is no parent fragment.
						parentFragment?.setFragmentResult(
							"show_loading_view_request", bundleOf("loading" to false)
						)
					}

					// Tab counts and the empty layout are only settled once no load or update is
					// running. The empty layout is shown only when both lists are empty. For
					// example, 3 upcoming events and 0 past events leave it hidden.
					if (!it.showLoadingEvents && !it.showUpdatingEvents) {
						if (it.events.isNullOrEmpty()) {
							binding.ticketsEmptyLayout.parent.updateVisibility(true)
						}
						else {
							binding.ticketsEmptyLayout.parent.updateVisibility(false)
							// The upcoming tab label is formatted with the list size, so 3
							// upcoming events put 3 into the title.
							tabLayout.getTabAt(0)?.text =
								resources.getString(EVENT_TAB_TITLES[0], it.events.size)
						}
						if (it.pastEvents.isNullOrEmpty()) {
							// Here the empty layout follows the upcoming list, which undoes the
							// earlier show whenever upcoming events exist.
							binding.ticketsEmptyLayout.parent.updateVisibility(it.events.isNullOrEmpty())
						}
						else {
							binding.ticketsEmptyLayout.parent.updateVisibility(false)
							tabLayout.getTabAt(1)?.text =
								resources.getString(EVENT_TAB_TITLES[1], it.pastEvents.size)
						}
					}
				}
		}

	}

	override fun onResume() {
		super.onResume()
		// These two actions are exactly the ones the receiver's branches handle.
		val intentFilter = IntentFilter().apply {
			addAction("com.dranotix.presencesdk.eventupdate")
			addAction("com.dranotix.presencesdk.alleventsupdate")
		}
		// Uses the application context, so the same process-wide manager is used here and in
		// onPause.
		activity?.let {
			// The receiver is active only between this call and the matching unregister in
			// onPause; with no activity attached, registration is skipped.
			LocalBroadcastManager.getInstance(it.applicationContext)
				.registerReceiver(mUpdateReceiver, intentFilter)
		}

		// Sent on every resume, including a return from another screen.
		UserAnalyticsDelegate.getHandler().sendAnalyticsEvent(
			UserAnalyticsDelegate.AnalyticsData(UserAnalyticsActions.Action.ACTION_MYTICKETSCREENSHOWED.actionName)
		)
		// A game-day flow still marked as foreground is marked dismissed once this screen resumes.
		if (GameDayHelper.isGameDayFlowInForeground())
			GameDayHelper.gameDayFlowIsDismissed()
	}

	override fun onPause() {
		super.onPause()
		activity?.let { act ->
			LocalBroadcastManager.getInstance(act.applicationContext)
				.unregisterReceiver(mUpdateReceiver)
		}
	}
}
