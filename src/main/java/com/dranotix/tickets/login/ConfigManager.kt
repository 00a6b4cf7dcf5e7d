package com.dranotix.tickets.login

import android.content.Context

/**
 * The tickets SDK's settings, set up by TicketsSDKSingleton.init.
 */
class ConfigManager private constructor() {
    /** The fetched events are also kept on the device for the ticket screens. */
    @JvmField
    var mPrefetchEnabled = true

    /** Pending invites are fetched and shown above the events. */
    @JvmField
    var mInvitesEnabled = true

    companion object {
        private val instance = ConfigManager()

        @JvmStatic
        fun getInstance(context: Context?) = instance
    }
}
