package com.belravel.integrations.ticketmaster.resolver

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.belravel.common.android.util.AbstractYcUrlResolver
import com.belravel.common.android.util.YCUrl
import com.belravel.integrations.ticketmaster.TMConfigManager

/**
 * Opens the retail page of the event whose id the feature URL carries (event_id), from the
 * Ticketmaster config. Nothing opens before the config is loaded or without an event id.
 */
open class TicketmasterRetailResolver : AbstractYcUrlResolver() {

    protected open fun pageUrl(config: TMConfigManager): String? = config.retailUrl

    override fun resolve(url: YCUrl, context: Context): Intent? {
        val page = TMConfigManager.instance.value?.let { pageUrl(it) } ?: return null
        val eventId = url.getQueryParameter("event_id") ?: return null
        return Intent(Intent.ACTION_VIEW, Uri.parse(page.replace("{event_id}", Uri.encode(eventId))))
    }

    override fun getFeatures() = arrayOf("TM_RETAIL")
}
