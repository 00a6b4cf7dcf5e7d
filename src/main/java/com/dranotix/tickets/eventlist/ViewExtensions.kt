/*
 * Shows a view or takes it out of the layout; a hidden view is GONE, not INVISIBLE, so it takes no
 * space.
 */
package com.dranotix.tickets.eventlist

import android.view.View

fun View.updateVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
