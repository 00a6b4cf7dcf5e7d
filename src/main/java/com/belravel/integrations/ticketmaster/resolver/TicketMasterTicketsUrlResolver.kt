/*
 * Maps the TM_TICKETS feature to an Intent for TMTicketsActivity in this package.
 */
package com.belravel.integrations.ticketmaster.resolver

import android.content.Context
import android.content.Intent
import com.belravel.common.android.util.AbstractYcUrlResolver
import com.belravel.common.android.util.YCUrl
import com.belravel.integrations.ticketmaster.TMTicketsActivity

/**
 * Opens the member's tickets (feature TM_TICKETS).
 */
class TicketMasterTicketsUrlResolver : AbstractYcUrlResolver() {
    /**
     * The URL is not read, so every URL of this feature opens the same screen and the result is
     * never null.
     */
    override fun resolve(url: YCUrl, context: Context) = Intent(context, TMTicketsActivity::class.java)

    override fun getFeatures() = arrayOf("TM_TICKETS")
}
