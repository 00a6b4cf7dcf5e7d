/*
 * Binds an invite row. The sender line goes through senderDisplayName and the tickets_invite_from
 * string, and the note is set as it is. The accept button takes the row's accepting state. The
 * view button's event carries all the invite's fields.
 */
package com.dranotix.tickets.transfer.inapp.invites.ui.recyclerview

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranotix.tickets.R
import com.dranotix.tickets.transfer.inapp.common.widget.ButtonAcceptInvite
import com.dranotix.tickets.transfer.inapp.invites.ui.InvitesEvents

/**
 * An invite row: sender and note, "view" for the details and the accept button. Presses go to
 * the view model as invite events.
 */
internal class InvitesViewHolder(
    view: View,
    private val dispatch: (InvitesEvents) -> Unit
) : RecyclerView.ViewHolder(view) {

    fun bindItems(item: InviteItem) {
        itemView.findViewById<TextView>(R.id.tickets_invite_sender).text =
            itemView.context.getString(R.string.tickets_invite_from, senderDisplayName(item.senderName, item.senderLastName, item.senderEmail))
        itemView.findViewById<TextView>(R.id.tickets_invite_note).text = item.note
        // Listeners are replaced on every bind, so a recycled holder dispatches for the item bound
        // last.
        itemView.findViewById<View>(R.id.tickets_invite_view_button).setOnClickListener {
            dispatch(
                InvitesEvents.ViewInviteDetails(
                    senderName = item.senderName,
                    senderLastName = item.senderLastName,
                    senderEmail = item.senderEmail,
                    note = item.note,
                    eventId = item.eventId,
                    inviteId = item.inviteId,
                    source = item.source
                )
            )
        }
        itemView.findViewById<ButtonAcceptInvite>(R.id.tickets_invite_accept_button).apply {
            // Setting state re-renders the button, so a recycled row never keeps the previous
            // invite's look.
            state = item.acceptingState
            setOnClickListener { dispatch(InvitesEvents.AcceptInvite(item.inviteId)) }
        }
    }
}

/**
 * First and last name when either is known, else the email.
 */
internal fun senderDisplayName(firstName: String?, lastName: String?, email: String?): String? =
    listOfNotNull(firstName, lastName).joinToString(" ").ifEmpty { email }
