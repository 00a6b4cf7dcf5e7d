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
import kotlinx.coroutines.launch

/**
 * One page of the events pager: the upcoming or the past events of the EventsFragment beside it.
 */
class TmxEventListView : Fragment() {

    private val past by lazy { requireArguments().getBoolean(ARG_PAST) }
    private val adapter = EventsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tickets_event_list_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.tickets_event_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // The pager's pages sit beside the EventsFragment that owns the view model.
        val eventsFragment = parentFragmentManager.fragments.first { it is EventsFragment }
        val viewModel = ViewModelProvider(eventsFragment)[EventsViewModel::class.java]
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.eventsState.collect { adapter.submit(if (past) it.pastEvents else it.events) }
        }
    }

    private class EventsAdapter : RecyclerView.Adapter<EventViewHolder>() {
        private var events: List<TmxEventListModel.EventInfo> = emptyList()

        fun submit(list: List<TmxEventListModel.EventInfo>?) {
            events = list.orEmpty()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EventViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.tickets_event_list_item, parent, false)
        )

        override fun onBindViewHolder(holder: EventViewHolder, position: Int) = holder.bind(events[position])

        override fun getItemCount() = events.size
    }

    private class EventViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(event: TmxEventListModel.EventInfo) {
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
