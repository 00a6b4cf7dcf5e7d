package com.belravel.integrations.ticketmaster.resolver

import com.belravel.integrations.ticketmaster.TMConfigManager

/**
 * Opens the pre-sale page of the event whose id the feature URL carries (event_id).
 */
class TicketmasterPreRetailResolver : TicketmasterRetailResolver() {

    override fun pageUrl(config: TMConfigManager): String? = config.preRetailUrl

    override fun getFeatures() = arrayOf("TM_PRE_RETAIL")
}
