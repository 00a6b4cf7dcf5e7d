package com.belravel.integrations.ticketmaster

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dranotix.tickets.eventlist.EventsContainerFragment
import com.dranotix.tickets.ticketssdk.TicketsSDKSingleton

/**
 * Hosts the tickets SDK's events screen, whose logout item closes it.
 */
class TMTicketsActivity : AppCompatActivity() {
    private val logoutCallback = TicketsSDKSingleton.LogoutCallback { finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TicketsSDKSingleton.logoutMenuItemCallback = logoutCallback
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, EventsContainerFragment.newInstance())
                .commit()
        }
    }

    override fun onDestroy() {
        // The SDK holds the callback statically; a closed screen must not stay reachable from it.
        if (TicketsSDKSingleton.logoutMenuItemCallback === logoutCallback) {
            TicketsSDKSingleton.logoutMenuItemCallback = null
        }
        super.onDestroy()
    }
}
