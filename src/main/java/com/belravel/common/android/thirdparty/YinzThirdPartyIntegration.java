package com.belravel.common.android.thirdparty;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

/**
 * Base of an outside SDK's integration. YinzThirdPartyIntegrationManager hands it the push token,
 * consent changes, pushes, intents, sign-out and the signed-in user's profile; each default does
 * nothing, and the base keeps the profile's names.
 */
public class YinzThirdPartyIntegration {

    /** Profile map keys, as the sign-in service sends them. */
    public static final String PROFILE_FIRST_NAME = "first_name";
    public static final String PROFILE_LAST_NAME = "last_name";
    public static final String PROFILE_EMAIL = "email";
    public static final String PROFILE_SDK_ID = "sdk_id";

    public String TAG = getClass().getSimpleName();

    /** The user's id on the linked account's platform. */
    public String sdkID;
    public String firstName;
    public String lastName;
    public String email;

    public void setPushToken(String pushToken) {
    }

    public void consentUpdated(Context context) {
    }

    /** @return true when this integration took the push */
    public boolean handleThirdPartyPush(RemoteMessage remoteMessage) {
        return false;
    }

    /** @return the Intent to open for this integration's payload, or null when it is not one */
    public Intent handleThirdPartyIntent(Context context, Intent intent) {
        return null;
    }

    public void ycSSOLogout() {
        sdkID = null;
        firstName = null;
        lastName = null;
        email = null;
    }

    public void linkedProfileAvailable(boolean success, boolean linked, String segment, HashMap<String, String> profileMap) {
        if (success && profileMap != null) {
            sdkID = profileMap.get(PROFILE_SDK_ID);
            firstName = profileMap.get(PROFILE_FIRST_NAME);
            lastName = profileMap.get(PROFILE_LAST_NAME);
            email = profileMap.get(PROFILE_EMAIL);
        }
    }
}
