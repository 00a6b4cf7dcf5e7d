package com.belravel.integrations.ticketmaster

import android.content.Context
import com.dranotix.tickets.ticketssdk.TicketsSDKSingleton

/**
 * Joins the tickets SDK to the app: once the Ticketmaster config is loaded, the SDK talks to the
 * tickets API that the config names.
 */
class IgniteIntegration {
    companion object {
        /** Call on the main thread; the setup follows every config load. */
        fun initIgniteIntegration(context: Context) {
            TMConfigManager.instance.observeForever { config ->
                config.ticketsApiUrl?.let { TicketsSDKSingleton.init(it) }
            }
        }
    }
}
