/*
 * Binds the views of the events screen layout. inflate builds the view tree, adds it to the parent
 * only when asked, and passes the root to the private constructor. The constructor looks up each
 * child by id once and keeps it in a public field. The included empty layout is wrapped in its own
 * binding, and getRoot hands back the inflated root as a LinearLayout.
 */
package com.dranotix.tickets.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager2.widget.ViewPager2;

import com.dranotix.tickets.R;
import com.google.android.material.tabs.TabLayout;

/**
 * View binding of layout tickets_fragment_events, written as the build tool would generate it.
 */
public final class TicketsFragmentEventsBinding {
    private final LinearLayout rootView;
    public final TicketsEventsEmptyLayoutBinding ticketsEmptyLayout;
    public final ViewPager2 ticketsEventsPager;
    public final TabLayout ticketsEventsTabLayout;
    public final ProgressBar ticketsLoadingProgressbar;
    public final ProgressBar ticketsUpdateProgressBar;

    private TicketsFragmentEventsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The include's id finds the empty layout's root, which is wrapped in its own binding, so
        // its content is reached through ticketsEmptyLayout.parent.
        ticketsEmptyLayout = TicketsEventsEmptyLayoutBinding.bind(rootView.findViewById(R.id.tickets_empty_layout));
        ticketsEventsPager = rootView.findViewById(R.id.tickets_events_pager);
        ticketsEventsTabLayout = rootView.findViewById(R.id.tickets_events_tab_layout);
        ticketsLoadingProgressbar = rootView.findViewById(R.id.tickets_loading_progressbar);
        ticketsUpdateProgressBar = rootView.findViewById(R.id.tickets_update_progress_bar);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TicketsFragmentEventsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false here returns the layout's own root rather than parent, while parent still
        // supplies the layout params, so the view can be added below only when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.tickets_fragment_events, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast requires the layout's root to be a LinearLayout; any other root type throws
        // ClassCastException here.
        return new TicketsFragmentEventsBinding((LinearLayout) root);
    }
}
