package com.dranotix.tickets.eventlist

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.android.volley.Request
import com.dranotix.tickets.entrance.TermsOfUseDialogFragment
import com.dranotix.tickets.login.UserInfoManager
import com.dranotix.tickets.network.TmxNetworkRequestQueue
import com.dranotix.tickets.network.apiUrl
import com.dranotix.tickets.network.send
import com.dranotix.tickets.util.Log
import kotlinx.coroutines.launch

/**
 * Accepted terms are sent to the tickets API; declined terms close the tickets screen. Either way
 * the request is settled, so declined terms are asked again next time.
 */
class TermsListener(
    private val userInfoManager: UserInfoManager,
    private val fragment: Fragment
) : TermsOfUseDialogFragment.Listener {

    override fun onTermsAccepted() {
        userInfoManager.cancelTermsOfUseRequest()
        val context: Context = fragment.requireContext().applicationContext
        fragment.lifecycleScope.launch {
            try {
                TmxNetworkRequestQueue.getInstance(context).send(context, apiUrl("/member/terms/accept.json"), Request.Method.POST)
            } catch (e: Exception) {
                Log.e(TmxEventListView.TAG, "Accepting the terms of use failed: $e")
            }
        }
    }

    override fun onTermsDeclined() {
        userInfoManager.cancelTermsOfUseRequest()
        fragment.activity?.finish()
    }
}
