package com.dranotix.tickets.databinding;

import android.view.View;
import android.widget.LinearLayout;

/**
 * View binding of layout tickets_events_empty_layout (its root has id parent), written as the build
 * tool would generate it.
 */
public final class TicketsEventsEmptyLayoutBinding {
    public final LinearLayout parent;

    private TicketsEventsEmptyLayoutBinding(LinearLayout parent) {
        this.parent = parent;
    }

    public LinearLayout getRoot() {
        return parent;
    }

    public static TicketsEventsEmptyLayoutBinding bind(View root) {
        return new TicketsEventsEmptyLayoutBinding((LinearLayout) root);
    }
}
