package com.dranotix.tickets.util

/**
 * Tells whether the game-day flow is showing over the events list.
 */
object GameDayHelper {
    private var gameDayFlowInForeground = false

    fun isGameDayFlowInForeground() = gameDayFlowInForeground

    fun gameDayFlowIsDismissed() {
        gameDayFlowInForeground = false
    }
}
