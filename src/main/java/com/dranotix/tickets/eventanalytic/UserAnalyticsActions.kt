/*
 * Lists the analytics actions, each with the name that gets logged.
 */
package com.dranotix.tickets.eventanalytic

object UserAnalyticsActions {
    enum class Action(val actionName: String) {
        ACTION_MYTICKETSCREENSHOWED("my_tickets_screen_showed")
    }
}
