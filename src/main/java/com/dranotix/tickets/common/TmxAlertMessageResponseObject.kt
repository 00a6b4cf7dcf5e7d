package com.dranotix.tickets.common

/**
 * An alert sent by the tickets API: a title, a text and the titles of its buttons.
 */
class TmxAlertMessageResponseObject(
    val title: String?,
    val body: String?,
    val actions: List<Action>?
) {
    class Action(val actionTitle: String?)
}
