/*
 * Shows one invite's details and lets the user accept or dismiss it. The invite arrives as a
 * serialized EventDetailUIModel extra. EventDetailsDIFactory supplies the UI actions that render
 * it and the screen controller that accepts by invite id and listens for the invite. Deny and the
 * toolbar arrow both just finish the screen.
 */
package com.dranotix.tickets.transfer.inapp.details

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.MaterialToolbar
import com.dranotix.tickets.R
import com.dranotix.tickets.base.TmxBaseActivity
import com.dranotix.tickets.network.TmxNetworkRequestQueue
import com.dranotix.tickets.transfer.inapp.common.widget.ButtonAcceptInvite
import com.dranotix.tickets.transfer.inapp.details.di.EventDetailsDIFactory
import com.dranotix.tickets.transfer.inapp.details.ui.model.EventDetailUIModel

/**
 * Transfer screen: Invite details.
 */
internal class TransferInAppDetailsActivity : TmxBaseActivity() {

    override val toolbar: MaterialToolbar by lazy { findViewById<MaterialToolbar>(R.id.tickets_tb_transfer_inapp_details) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate so the lazy toolbar lookup can find its view
        // whenever the base class first reads it.
        setContentView(R.layout.tickets_fragment_transfer_inapp_details)
        super.onCreate(savedInstanceState)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        val diFactory = EventDetailsDIFactory(this, TmxNetworkRequestQueue.getInstance(this))
        // The safe cast gives null if the extra is missing or of another type; then nothing is
        // rendered and the accept button gets no listener.
        val eventDetails = intent.extras?.getSerializable(EXTRA_EVENT_DETAILS) as? EventDetailUIModel
        eventDetails?.let {
            diFactory.uiActions.showDetails(it)
            findViewById<ButtonAcceptInvite>(R.id.tickets_transfer_inapp_details_accept_button).setOnClickListener {
                diFactory.screenController.acceptTicket(eventDetails.inviteId)
            }
        }
        findViewById<View>(R.id.tickets_transfer_inapp_details_deny_button).setOnClickListener { finish() }
        // Runs whether or not details were found.
        diFactory.screenController.listenInvite()
    }

    companion object {
        const val EXTRA_EVENT_DETAILS = "EVENT_DETAILS"
        /**
         * Starts the screen at once from the fragment's activity rather than returning an intent.
         */
        fun newInstance(from: Fragment, eventDetails: EventDetailUIModel) {
            val instance =
                Intent(from.activity, TransferInAppDetailsActivity::class.java).apply {
                    putExtra(EXTRA_EVENT_DETAILS, eventDetails)
                }

            from.startActivity(instance)
        }
    }
}
