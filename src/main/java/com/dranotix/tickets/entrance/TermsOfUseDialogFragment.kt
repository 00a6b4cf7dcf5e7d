package com.dranotix.tickets.entrance

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dranotix.tickets.R

/**
 * Asks the member to accept the terms of use; it can only be left through its two buttons.
 */
class TermsOfUseDialogFragment : DialogFragment() {

    interface Listener {
        fun onTermsAccepted()
        fun onTermsDeclined()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext(), R.style.TMTicketsBrandingColorDialogStyle)
            .setTitle(R.string.tickets_terms_of_use_title)
            .setMessage(R.string.tickets_terms_of_use_body)
            .setPositiveButton(R.string.tickets_terms_of_use_accept) { _, _ ->
                justAccepted = true
                listener?.onTermsAccepted()
            }
            .setNegativeButton(R.string.tickets_terms_of_use_decline) { _, _ -> listener?.onTermsDeclined() }
            .create()
    }

    companion object {
        /** Set when the member accepts, until the events screen has seen it. */
        var justAccepted = false
            private set

        fun newInstance() = TermsOfUseDialogFragment()

        fun clearJustAcceptedFlag() {
            justAccepted = false
        }
    }
}
