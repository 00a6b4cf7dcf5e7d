package com.dranotix.tickets.eventlist

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Two pages, in the order of EventsFragment.EVENT_TAB_TITLES: upcoming events, then past events.
 */
class EventsPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount() = EventsFragment.EVENT_TAB_TITLES.size

    override fun createFragment(position: Int): Fragment = TmxEventListView.newInstance(past = position == 1)
}
