package com.dranotix.tickets.login

/**
 * The sign-in API of the tickets SDK: its backends each give the member an access token.
 */
interface TMLoginApi {
    enum class BackendName {
        HOST,
        ARCHTICS,
        MICROFLEX,
        SPORTXR
    }
}
