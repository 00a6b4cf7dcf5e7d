package com.dranotix.tickets.transfer

import androidx.recyclerview.widget.RecyclerView

/**
 * A row of the upcoming events list: a pending invite or an event. The view type picks the
 * holder, and bind fills it.
 */
internal interface EventListItemUI {
    val viewType: Int

    fun bind(viewHolder: RecyclerView.ViewHolder, item: EventListItemUI)
}
