/*
 * A pager page that lists either the upcoming or the past events, as chosen by its past argument,
 * from the EventsViewModel of the fragment that holds it. It collects the view model's state for
 * as long as its view lives and resubmits its list on each change. On the upcoming page, an
 * InvitesScreen puts invite rows above the events in the same adapter. Each settled state there
 * also forces an invites reload.
 */
package com.dranotix.tickets.eventlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranotix.tickets.R
import com.dranotix.tickets.transfer.EventListItemUI
import com.dranotix.tickets.transfer.inapp.invites.ui.InvitesEvents
import com.dranotix.tickets.transfer.inapp.invites.ui.InvitesScreen
import com.dranotix.tickets.transfer.inapp.invites.ui.recyclerview.InviteItem
import com.dranotix.tickets.transfer.inapp.invites.ui.recyclerview.InvitesViewHolder
import kotlinx.coroutines.launch

/**
 * One page of the events pager: the upcoming or the past events of the EventsFragment that holds it.
 * The upcoming page lists the member's pending invites above the events, reloaded with them.
 */
class TmxEventListView : Fragment() {

    /**
     * Read lazily from the arguments set by newInstance, so it is not read during construction;
     * missing arguments make requireArguments throw.
     */
    private val past by lazy { requireArguments().getBoolean(ARG_PAST) }
    private lateinit var viewModel: EventsViewModel
    /**
     * The adapter is built with the fragment, before viewModel is set. Its lambda reads viewModel
     * only when an invite row dispatches, which happens after onViewCreated.
     */
    private val adapter = EventsAdapter { viewModel.dispatchInviteEvent(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tickets_event_list_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.tickets_event_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // The pager's pages are children of the EventsFragment that owns the view model.
        val eventsFragment = requireParentFragment()
        // Keying the provider on the parent gives both pages the same stored instance, so their
        // states come from one source.
        viewModel = ViewModelProvider(eventsFragment)[EventsViewModel::class.java]
        if (!past) {
            // Each invites update replaces the invite rows and redraws the whole list.
            InvitesScreen(this, viewModel, view.findViewById(R.id.tickets_invites_progress), view.findViewById(R.id.tickets_no_events_no_invites)) {
                adapter.invites = it
                adapter.notifyDataSetChanged()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.eventsState.collect {
                adapter.submit(if (past) it.pastEvents else it.events)
                // Once neither loading nor updating is set, the upcoming page dispatches
                // LoadInvites with true and with whether its events are null or empty. This also
                // happens after a failed fetch and after updateEvent changes.
                if (!past && !it.showLoadingEvents && !it.showUpdatingEvents) {
                    viewModel.dispatchInviteEvent(InvitesEvents.LoadInvites(true, it.events.isNullOrEmpty()))
                }
            }
        }
    }

    private class EventsAdapter(private val dispatch: (InvitesEvents) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var invites: List<InviteItem> = emptyList()
        private var events: List<EventItem> = emptyList()
        /**
         * Rows are rebuilt on every access, invites first and then events, so position 0 is the
         * first invite whenever there is one.
         */
        private val rows get() = invites + events

        fun submit(list: List<TmxEventListModel.EventInfo>?) {
            events = list.orEmpty().map(::EventItem)
            notifyDataSetChanged()
        }

        /**
         * Each row's own type picks the holder in onCreateViewHolder.
         */
        override fun getItemViewType(position: Int) = rows[position].viewType

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // Only type 1 gets an event holder; any other type is inflated as an invite row.
            return if (viewType == EventItem.VIEW_TYPE) {
                EventViewHolder(inflater.inflate(R.layout.tickets_event_list_item, parent, false))
            } else {
                InvitesViewHolder(inflater.inflate(R.layout.tickets_item_invite, parent, false), dispatch)
            }
        }

        /**
         * Each row binds itself to the holder created for its type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = rows[position].let { it.bind(holder, it) }

        /**
         * The same count as rows.size, without building the combined list.
         */
        override fun getItemCount() = invites.size + events.size
    }

    private class EventItem(val event: TmxEventListModel.EventInfo) : EventListItemUI {
        override val viewType = VIEW_TYPE

        /**
         * The cast holds because only rows of VIEW_TYPE are given an EventViewHolder.
         */
        override fun bind(viewHolder: RecyclerView.ViewHolder, item: EventListItemUI) = (viewHolder as EventViewHolder).bind(event)

        companion object {
            const val VIEW_TYPE = 1
        }
    }

    private class EventViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(event: TmxEventListModel.EventInfo) {
            // A null name, date or venue shows as empty text.
            itemView.findViewById<TextView>(R.id.tickets_event_name).text = event.eventName
            itemView.findViewById<TextView>(R.id.tickets_event_date).text = event.eventDate
            itemView.findViewById<TextView>(R.id.tickets_event_venue).text = event.venueName
        }
    }

    companion object {
        const val TAG = "TmxEventListView"
        private const val ARG_PAST = "past"

        fun newInstance(past: Boolean) = TmxEventListView().apply { arguments = bundleOf(ARG_PAST to past) }
    }
}
