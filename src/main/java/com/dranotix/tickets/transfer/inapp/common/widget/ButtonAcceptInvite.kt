/*
 * Sets the button's label, background color and enabled flag from the invite's accepting state
 * each time state is assigned. init renders once, so a new button starts in the NORMAL look before
 * any state is set.
 */
package com.dranotix.tickets.transfer.inapp.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.dranotix.tickets.R
import com.dranotix.tickets.transfer.inapp.invites.ui.recyclerview.InviteItem

/**
 * Accept button of an invite, with one look per accepting state; only the normal one can be
 * pressed.
 */
internal class ButtonAcceptInvite @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    var state: InviteItem.State = InviteItem.State.NORMAL
        set(value) {
            field = value
            render()
        }

    init {
        render()
    }

    private fun render() {
        isEnabled = state == InviteItem.State.NORMAL
        // The when covers every State, so a new state will not compile until it gets a label and a
        // color here.
        val (text, color) = when (state) {
            InviteItem.State.NORMAL -> R.string.tickets_invite_accept to R.color.tickets_invite_accept
            InviteItem.State.ACCEPTING -> R.string.tickets_invite_accepting to R.color.tickets_invite_accepting
            InviteItem.State.ACCEPTED -> R.string.tickets_invite_accepted to R.color.tickets_invite_accepted
        }
        setText(text)
        setBackgroundColor(ContextCompat.getColor(context, color))
    }
}
