/*
 * Connects the IGI SDK to the shared third-party integration framework and lets it run only while
 * the user's IGI consent is granted. The companion's initialize creates a single instance and
 * registers it for profile and consent callbacks. Construction starts the SDK at once if consent
 * is already given. The shared initialized flag is set only in the SDK's initialize callback, and
 * the push, intent and profile handlers do nothing until it is true. Consent changes start or tear
 * down the SDK, and linked-profile callbacks store a Profile in the companion and open an SDK user
 * session.
 */
package com.lanretra.belravel

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.google.firebase.messaging.RemoteMessage
import com.igotitapp.saints.R
import com.belravel.common.android.consents.YCConsentManager
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegration
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegrationManager
import com.belravel.common.android.util.DLog

import quadatro.activities.IGIMainActivity
import quadatro.model.IGIManager

import java.util.HashMap
import java.util.Locale

/**
 * Initializes the IGI third party integration.
 */
class LanretraInitializer private constructor(c: Context): YinzThirdPartyIntegration() {

    /**
     * Runs once, when the companion creates the instance; without consent the SDK stays off until
     * consentUpdated reports a grant.
     */
    init {
        if(YCConsentManager.getInstance(c).igiConsentStatus) {
            initializeIGI(c)
        }
    }

    override fun setPushToken(pushToken: String?) {
        if (initialized) IGIManager.getInstance().setDeviceToken(pushToken)
    }

    /**
     * Re-reads consent on every change, so a grant calls initializeIGI again even when the SDK is
     * already initialized.
     */
    override fun consentUpdated(context: Context) {
        when(YCConsentManager.getInstance(context).igiConsentStatus) {
            true -> initializeIGI(context)
            false -> disableIGI()
        }
    }

    /**
     * Returns true only when the SDK claims the message data, so the caller can pass unclaimed
     * messages to other handlers.
     */
    override fun handleThirdPartyPush(remoteMessage: RemoteMessage): Boolean {
        if (initialized && IGIManager.getInstance().shouldHandleRemoteMessage(remoteMessage.data)) {
            IGIManager.getInstance().handleRemoteMessage(remoteMessage.data)
            return true
        }
        return false
    }

    /**
     * Builds a new intent for IGIMainActivity that carries the original extras; yields null when
     * there are no extras, the SDK is not ready, or the extras are not an IGI payload.
     */
    override fun handleThirdPartyIntent(context: Context, intent: Intent): Intent? =
        intent.extras?.let {
            if (initialized && IGIManager.getInstance().isIGIPayload(it))
                Intent(context, IGIMainActivity::class.java).apply {
                    putExtras(it)
                } else null
            }

    /**
     * Clears the cached Profile and ends the SDK session; linkedProfileAvailable also calls this
     * when the profile is not linked.
     */
    override fun ycSSOLogout() {
        super.ycSSOLogout()
        profile = null
        IGIManager.getInstance().logOut()
    }

    /**
     * Proceeds only with a non-null map, an initialized SDK, a successful lookup and a non-empty
     * segment. A linked profile starts a session using firstName, lastName and email from the
     * superclass, and an unlinked one logs out.
     */
    override fun linkedProfileAvailable(success: Boolean, linked: Boolean, segment: String?, profileMap: HashMap<String, String>?) {
        super.linkedProfileAvailable(success, linked, segment, profileMap)
        if (profileMap == null) return

        if (!initialized) return

        if (success && !TextUtils.isEmpty(segment)) {
            if (linked) {
                DLog.v(TAG, "User Profile: $profileMap.printToLog")

                // Upper-casing with Locale.ROOT makes the match ignore letter case; any other
                // segment skips this extra login.
                when(segment?.uppercase(Locale.ROOT)){
                    "TICKETMASTER_ARCHTICS" -> {
                        IGIManager.getInstance().loginWithTickerMaster(sdkID, sdkID) { _, error ->
                            if (error != null) {
                                Log.e("Lanretra", "failed to login ticketmaster:$error")
                            }
                        }
                    }
                }
                // A missing "phone" entry becomes an empty string, both here and in the session
                // call below.
                profile = Profile(
                    userFirstName = firstName,
                    userLastName = lastName,
                    userEmail = email,
                    userDOB = null,
                    userPhoneNumber = profileMap["phone"] ?: ""
                )

                IGIManager.getInstance().startUserSession(
                    firstName,
                    lastName,
                    email,
                    null,
                    profileMap["phone"] ?: ""
                ) { _, error ->
                    if (error != null) {
                        Log.e("Lanretra", "initializeation failed:$error")
                    }
                }
            } else {
                ycSSOLogout()
            }
        }
    }

    /**
     * Throws when either string resource is empty. initialized changes only inside the
     * asynchronous callback, so handlers called before that callback runs are ignored.
     */
    private fun initializeIGI(c: Context) {
        val apiKey = c.getString(R.string.i_got_it_api_key)
            ?.ifEmpty { null }
            ?: throw Exception("api key cannot be blank. pleas set in your flavor dir: i_got_it_api_key")
        val subDomain = c.getString(R.string.i_got_it_subdomain)
            ?.ifEmpty { null }
            ?: throw Exception("subdomain is not set please set in your flavor dir: i_got_it_subdomain")

        IGIManager.getInstance().initialize(apiKey, "QUADATRO_PRODUCTION_MODE", subDomain, c) { _, error ->
            if (error == null) {
                initialized = true
            } else {
                Log.e("IGI", IGIManager.getInstance().getErrorMessage(error))
                Toast.makeText(
                    c,
                    "An error occurred. Please try back later",
                    Toast.LENGTH_SHORT
                ).show()
                initialized = false
            }
        }
    }

    /**
     * Clears the profile even if the SDK never started; logout and the blank push token apply only
     * when it had.
     */
    private fun disableIGI() {
        profile = null
        if (initialized) {
            IGIManager.getInstance().logOut()
            setPushToken(" ")
        }
        initialized = false
    }

    /**
     * Lives in the companion, so the flag and profile are shared across the process and readable
     * without the instance.
     */
    companion object {
        private var instance: LanretraInitializer? = null
        var initialized: Boolean = false
        var profile: Profile? = null

        /**
         * Later calls ignore their context, so the listeners are registered only once.
         */
        fun initialize(c: Context) {
            if (instance == null) {
                val initializer = LanretraInitializer(c)
                YinzThirdPartyIntegrationManager.getInstance().addProfileListener(initializer)
                YinzThirdPartyIntegrationManager.getInstance().addConsentUpdateListeners(initializer)
                instance = initializer
            }
        }

        data class Profile(
            val userFirstName: String?,
            val userLastName: String?,
            val userEmail: String?,
            val userDOB: String?,
            val userPhoneNumber: String?
        )
    }
}
