package com.dranotix.tickets.eventanalytic

import com.dranotix.tickets.util.Log

/**
 * Records the tickets screens' analytics actions in the log.
 */
class UserAnalyticsDelegate private constructor() {

    class AnalyticsData(val actionName: String)

    /** Null data tells that the tickets screen has closed. */
    fun sendAnalyticsEvent(data: AnalyticsData?) {
        Log.d(TAG, data?.actionName ?: "tickets_screen_closed")
    }

    companion object {
        private const val TAG = "UserAnalytics"
        private val handler = UserAnalyticsDelegate()

        @JvmStatic
        fun getHandler() = handler
    }
}
