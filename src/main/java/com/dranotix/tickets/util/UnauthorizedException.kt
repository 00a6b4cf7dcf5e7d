package com.dranotix.tickets.util

/**
 * Thrown when the tickets API refuses the stored token: the session has expired.
 */
class UnauthorizedException : Exception("The tickets API refused the access token")
