/*
 * Fetches the member's invites over the network and turns the callback-based request queue into a
 * suspend function. fetchInvites builds the URL and headers, enqueues a tagged request and
 * suspends. The success callback parses the JSON body and maps it to data models before resuming.
 * The error callback, or any parsing failure, cancels the coroutine with that throwable.
 */
package com.dranotix.tickets.transfer.inapp.invites.remote.api

import android.content.Context
import com.dranotix.tickets.TmxGlobalConstants
import com.dranotix.tickets.login.TMLoginApi
import com.dranotix.tickets.login.TokenManager
import com.dranotix.tickets.network.RequestTag
import com.dranotix.tickets.network.TmxNetworkRequestQueue
import com.dranotix.tickets.transfer.inapp.common.TransferInAppNetworkRequest
import com.dranotix.tickets.transfer.inapp.common.data.model.InvitesDataModel
import com.dranotix.tickets.transfer.inapp.invites.data.remote.InvitesRemote
import com.dranotix.tickets.transfer.inapp.invites.remote.mapper.mapToData
import com.dranotix.tickets.transfer.inapp.invites.remote.model.invitesResponsefromJson
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Remote data source for getting Invites from backend
 *
 * @property context is used to get saved Archtics token with TokenManager
 * @property requestQueue is used to add backend call to queue
 */
internal class InvitesApi(
	private val context: Context,
	private val requestQueue: TmxNetworkRequestQueue,
) : InvitesRemote {

	override suspend fun fetchInvites(): List<InvitesDataModel> = suspendCancellableCoroutine { cancellableContinuation ->
		val invitesUrl = "${TmxGlobalConstants.TMX_BASE_URL}${TmxGlobalConstants.TMX_URL_CONFIG}/member/invites.json"

		val headers = LinkedHashMap<String, String?>()
		val token = TokenManager.getInstance(context).getAccessToken(TMLoginApi.BackendName.ARCHTICS)
			// The Archtics access token header is only added when a non-blank token is stored;
			// otherwise the request is sent with an empty header map.
			if (!token.isNullOrBlank()) {
				headers["Access-Token-Archtics"] = token
			}

		val invitesRequest = TransferInAppNetworkRequest(
			context,
			invitesUrl,
			{ processBackendResponse(cancellableContinuation, it) },
			{ processBackendError(cancellableContinuation, it) },
			headers = headers
		)

		invitesRequest.tag = RequestTag.LOAD_INVITES

		requestQueue.addNewRequest(invitesRequest)
	}

	private fun processBackendResponse(
			continuation: CancellableContinuation<List<InvitesDataModel>>,
			response: String
	) {
		try {
			// Resuming is skipped when the continuation has already finished, for example after
			// the caller was cancelled.
			if (!continuation.isCompleted) continuation.resume(response.invitesResponsefromJson().mapToData())
		} catch (throwable: Throwable) {
			// A parse or mapping failure cancels with that throwable, so the caller of
			// fetchInvites gets it thrown instead of a list.
			continuation.cancel(throwable)
		}
	}

	private fun processBackendError(
			continuation: CancellableContinuation<List<InvitesDataModel>>,
			volleyError: Throwable
	) {
		continuation.cancel(volleyError)
	}
}
