package com.belravel.integrations.ticketmaster

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dranotix.tickets.eventlist.EventsContainerFragment

/**
 * Hosts the tickets SDK's events screen.
 */
class TMTicketsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, EventsContainerFragment.newInstance())
                .commit()
        }
    }
}
