/*
 * Describes one invite row in a RecyclerView list of EventListItemUI entries. bind hands the row
 * to an InvitesViewHolder, and the mutable acceptingState lets the item move from NORMAL to
 * ACCEPTING to ACCEPTED.
 */
package com.dranotix.tickets.transfer.inapp.invites.ui.recyclerview

import androidx.recyclerview.widget.RecyclerView
import com.dranotix.tickets.eventlist.EventSource
import com.dranotix.tickets.transfer.EventListItemUI

/**
 * acceptingState is a constructor property, so changing it also changes equals and hashCode.
 */
internal data class InviteItem(
    val senderName: String?,
    val senderLastName: String?,
    val senderEmail: String?,
    val note: String?,
    val inviteId: String,
    val eventId: String,
    val source: EventSource,
    var acceptingState: State = State.NORMAL
) : EventListItemUI {
    override val viewType: Int = 0

    enum class State {
        NORMAL, ACCEPTING, ACCEPTED
    }

    /**
     * Both casts are unchecked and throw ClassCastException if given another holder or item type.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder, item: EventListItemUI) {
        (viewHolder as InvitesViewHolder).bindItems(item as InviteItem)
    }
}
