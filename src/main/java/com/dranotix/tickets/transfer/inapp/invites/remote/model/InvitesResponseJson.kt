package com.dranotix.tickets.transfer.inapp.invites.remote.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Reads the invites endpoint's body, a JSON array of invites.
 */
fun String.invitesResponsefromJson(): List<InvitesResponse> =
    Gson().fromJson(this, object : TypeToken<List<InvitesResponse>>() {}.type)
