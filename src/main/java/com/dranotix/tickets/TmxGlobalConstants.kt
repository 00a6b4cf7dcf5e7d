package com.dranotix.tickets

/**
 * Where the tickets API lives. TMX_BASE_URL is the one setting: TicketsSDKSingleton.init sets it.
 */
object TmxGlobalConstants {
    @JvmField
    var TMX_BASE_URL = ""

    const val TMX_URL_CONFIG = "/tickets/v1"
}
