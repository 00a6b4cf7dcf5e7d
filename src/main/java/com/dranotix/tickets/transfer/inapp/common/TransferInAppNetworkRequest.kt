package com.dranotix.tickets.transfer.inapp.common

import android.content.Context
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * A request to the tickets API answered with a string. Headers with a null value are left out.
 */
class TransferInAppNetworkRequest(
    context: Context,
    url: String,
    onSuccess: (String) -> Unit,
    onError: (Throwable) -> Unit,
    method: Int = Method.GET,
    private val body: String? = null,
    private val headers: Map<String, String?> = emptyMap()
) : StringRequest(method, url, Response.Listener { onSuccess(it) }, Response.ErrorListener { onError(it) }) {

    override fun getHeaders(): Map<String, String> =
        headers.mapNotNull { (name, value) -> value?.let { name to it } }.toMap()

    override fun getBodyContentType() = "application/json; charset=utf-8"

    override fun getBody(): ByteArray? = body?.toByteArray()
}
