/*
 * Keeps one flag in private shared preferences: requestTermsOfUse sets it, cancelTermsOfUseRequest
 * clears it, and it reads false until first set.
 */
package com.dranotix.tickets.login

import android.content.Context

/**
 * Remembers whether the terms of use were already requested of the member, across starts.
 */
class UserInfoManager private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("tickets_user_info", Context.MODE_PRIVATE)

    val isTermOfUseRequested: Boolean
        get() = prefs.getBoolean(KEY_TERMS_REQUESTED, false)

    fun requestTermsOfUse() {
        prefs.edit().putBoolean(KEY_TERMS_REQUESTED, true).apply()
    }

    fun cancelTermsOfUseRequest() {
        prefs.edit().putBoolean(KEY_TERMS_REQUESTED, false).apply()
    }

    companion object {
        private const val KEY_TERMS_REQUESTED = "terms_of_use_requested"

        /**
         * A null context throws at the !! before any preferences are opened.
         */
        @JvmStatic
        fun getInstance(context: Context?) = UserInfoManager(context!!.applicationContext)
    }
}
