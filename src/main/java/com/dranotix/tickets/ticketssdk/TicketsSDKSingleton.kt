package com.dranotix.tickets.ticketssdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dranotix.authenticationsdk.TMMemberInfo
import com.dranotix.tickets.TmxGlobalConstants
import com.dranotix.tickets.login.TMLoginApi
import com.dranotix.tickets.login.TicketsLoginActivity
import com.dranotix.tickets.login.TokenManager
import com.dranotix.tickets.network.apiUrl
import com.dranotix.tickets.util.UnauthorizedException
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * The tickets SDK's entry: its setup, the signed-in member, the sign-in screen and the buses that
 * tell the events list and the invites to reload.
 */
object TicketsSDKSingleton {

    /** Told when the member signs out from the events screen's menu. */
    fun interface LogoutCallback {
        fun onLogout()
    }

    /** With a callback set, the events screen offers a logout item. */
    var logoutMenuItemCallback: LogoutCallback? = null

    val eventListBusManager = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val invitesBusManager = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    private val client = OkHttpClient()

    /** Points the SDK at the tickets API (scheme, host and port, no trailing slash). */
    @JvmStatic
    fun init(baseUrl: String) {
        TmxGlobalConstants.TMX_BASE_URL = baseUrl
    }

    /**
     * The member whose token is stored, fetched from the tickets API; null when the API has no
     * address yet, can't be reached or answers otherwise. Blocks the caller until the answer arrives.
     *
     * @throws UnauthorizedException when the API refuses the token (expired, or none stored)
     */
    @JvmStatic
    fun getDetails(context: Context): TMMemberInfo? {
        val token = TokenManager.getInstance(context).getAccessToken(TMLoginApi.BackendName.ARCHTICS)
        return runBlocking(Dispatchers.IO) {
            try {
                val request = Request.Builder()
                    .url(apiUrl("/member.json"))
                    .apply { if (token != null) header("Access-Token-Archtics", token) }
                    .build()
                client.newCall(request).execute().use { response ->
                    when {
                        response.code == 401 -> throw UnauthorizedException()
                        response.isSuccessful -> Gson().fromJson(response.body!!.string(), TMMemberInfo::class.java)
                        else -> null
                    }
                }
            } catch (e: IOException) {
                null
            } catch (e: IllegalArgumentException) {
                // No tickets API address yet (its config has not loaded), or one OkHttp refuses.
                null
            }
        }
    }

    /** Opens the tickets sign-in screen; it answers RESULT_OK once the member's tokens are stored. */
    @JvmStatic
    fun getLoginIntent(activity: Activity) = Intent(activity, TicketsLoginActivity::class.java)
}
