/*
 * Builds an Intent that opens an event's ticket-action web page, passing the URL, a cookie domain,
 * a cookie name and the event source to a shared CookieResolver. A deeplink is put together from
 * the locale path prefix, the event id, the flow action with an optional posting id, fixed
 * app-view flags, the web locale and an optional member id. That deeplink is Base64-encoded and
 * added to an SSO base URL. The base URL is worked out once per instance, from the team name and
 * the host choice.
 */
package com.dranotix.tickets.event_tickets

import android.content.Context
import android.content.Intent
import com.dranotix.tickets.TmxGlobalConstants
import com.dranotix.tickets.eventlist.EventSource
import com.dranotix.tickets.login.UserInfoManager
import com.dranotix.tickets.util.CommonUtils
import com.dranotix.tickets.util.CookieResolver
import com.dranotix.tickets.util.LocaleHelper
import com.dranotix.tickets.util.toBase64Encoded

class NAMWebPageSettings(
    private val context: Context,
    private val eventSource: EventSource?
) {

    /**
     * client must stay declared above baseURl, because getHostAMEndpoint reads client while
     * baseURl is being initialized.
     */
    private val client = CommonUtils.getTeamName(context)
    private val baseURl = "${getHostAMEndpoint()}$client/sso?"

    fun openWebWithCookie(
        eventId: String,
        postingId: String? = null,
        flow: NAMFlow
    ): Intent {

        // A null or blank member id adds nothing, so the deeplink never carries an empty memberId
        // parameter.
        val memberId = UserInfoManager.getInstance(context).memberId.run {
            if (isNullOrBlank()) "" else "&memberId=$this"
        }

        // Example: event "E1", flow SELL, posting "P9", locale fr-CA gives
        // "fr-ca/my-events/E1?flow=sell&postingId=P9&f_appview=true&f_appview_version=6&lang_code=fr-CA"
        // plus any memberId, before encoding.
        val deeplinkUrl = (
                "${appendFrenchLocaleIfNeeded()}my-events/$eventId" +
                        "?flow=${appendPostingIdIfNeeded(flow.action, postingId)}" +
                        "&f_appview=true&f_appview_version=6&lang_code=${LocaleHelper.getLocaleForWeb(context)}" +
                        memberId
                ).toBase64Encoded()

        val url = "${baseURl}deeplink=$deeplinkUrl"

        return cookieResolver.openWebWithCookie(
            context, TmxGlobalConstants.HOST_AM_DOMAIN_COOKIE, url, COOKIE_NAME, eventSource
        )
    }

    private fun appendPostingIdIfNeeded(action: String, postingId: String?): String {
        // Only null skips the posting id; an empty string still adds "&postingId=".
        return if (postingId == null) action else "$action&postingId=$postingId"
    }

    private fun appendFrenchLocaleIfNeeded(): String {
        return if (LocaleHelper.getLocaleForWeb(context).equals("fr-CA", ignoreCase = true)) "fr-ca/" else ""
    }

    private fun getHostAMEndpoint(): String {
        // This is a case-insensitive substring test, so any team name that contains IOMEDIA_CLIENT
        // picks the first host.
        return if (client.contains(IOMEDIA_CLIENT, ignoreCase = true)) {
            TmxGlobalConstants.HOST_AM_TICKETMASTER
        } else TmxGlobalConstants.getHostAmTicketmasterProdEndpoint()
    }

    enum class NAMFlow(val action: String) {
        TRANSFER("transfer"),
        SELL("sell"),
        SEAT_UPGRADE("seatupgrade"),
        EDIT_LISTING("editListing"),
        CANCEL_POSTING("cancelPosting")
    }

    companion object {
        private const val COOKIE_NAME = "amsotc"
        private const val IOMEDIA_CLIENT = "iomedia3"
        private val cookieResolver = CookieResolver()
    }
}
