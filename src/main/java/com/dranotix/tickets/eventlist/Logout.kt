package com.dranotix.tickets.eventlist

import androidx.fragment.app.Fragment
import com.dranotix.tickets.datastore.TmxListDataStorage
import com.dranotix.tickets.login.TokenManager
import com.dranotix.tickets.ticketssdk.TicketsSDKSingleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Signs the member out: their tokens and stored events are forgotten, then the callback is told.
 */
suspend fun logout(fragment: Fragment, callback: TicketsSDKSingleton.LogoutCallback) {
    val context = fragment.requireContext().applicationContext
    withContext(Dispatchers.IO) {
        TokenManager.getInstance(context).clearTokens()
        TmxListDataStorage(context, TmxEventListResponseBody::class.java).save(emptyList())
        TmxListDataStorage(context, TmxEventListResponseBody.TmEvent::class.java).save(emptyList())
    }
    callback.onLogout()
}
