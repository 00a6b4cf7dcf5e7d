package com.dranotix.tickets.network

import android.content.Context
import com.android.volley.Request
import com.dranotix.tickets.TmxGlobalConstants
import com.dranotix.tickets.login.TMLoginApi
import com.dranotix.tickets.login.TokenManager
import com.dranotix.tickets.transfer.inapp.common.TransferInAppNetworkRequest
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** The address of [path] in the tickets API. */
internal fun apiUrl(path: String) = "${TmxGlobalConstants.TMX_BASE_URL}${TmxGlobalConstants.TMX_URL_CONFIG}$path"

/**
 * Sends a request with the member's Archtics token and suspends until the body or the error
 * arrives.
 */
internal suspend fun TmxNetworkRequestQueue.send(context: Context, url: String, method: Int = Request.Method.GET, body: String? = null): String =
    suspendCancellableCoroutine { continuation ->
        val token = TokenManager.getInstance(context).getAccessToken(TMLoginApi.BackendName.ARCHTICS)
        addNewRequest(
            TransferInAppNetworkRequest(
                context,
                url,
                { continuation.resume(it) },
                { continuation.resumeWithException(it) },
                method,
                body,
                headers = mapOf("Access-Token-Archtics" to token)
            )
        )
    }
