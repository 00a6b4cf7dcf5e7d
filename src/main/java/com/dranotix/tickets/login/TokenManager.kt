/*
 * Stores one access token per backend in private shared preferences, keyed by the backend's name.
 * Each getInstance call makes a new manager over the same preferences file, so all managers read
 * the same tokens.
 */
package com.dranotix.tickets.login

import android.content.Context

/**
 * Keeps the member's access token per backend, as the sign-in screen received them.
 */
class TokenManager private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("tickets_tokens", Context.MODE_PRIVATE)

    fun getAccessToken(backend: TMLoginApi.BackendName): String? = prefs.getString(backend.name, null)

    fun saveAccessToken(backend: TMLoginApi.BackendName, token: String) {
        // apply changes the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(backend.name, token).apply()
    }

    fun clearTokens() {
        prefs.edit().clear().apply()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = TokenManager(context.applicationContext)
    }
}
