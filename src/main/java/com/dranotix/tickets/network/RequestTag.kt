/*
 * Tags that label requests; LOAD_INVITES is the only one.
 */
package com.dranotix.tickets.network

enum class RequestTag {
    LOAD_INVITES
}
