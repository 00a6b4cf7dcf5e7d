package com.belravel.integrations.ticketmaster.resolver

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.belravel.common.android.util.AbstractYcUrlResolver
import com.belravel.common.android.util.YCUrl
import com.dranotix.tickets.ticketssdk.TicketsSDKSingleton

/**
 * Opens the tickets sign-in gate (feature TM_IGNITE_GATE); it is opened from an activity.
 */
class TMIgniteGateResolver : AbstractYcUrlResolver() {
    override fun resolve(url: YCUrl, context: Context): Intent = TicketsSDKSingleton.getLoginIntent(context as Activity)

    override fun getFeatures() = arrayOf("TM_IGNITE_GATE")
}
