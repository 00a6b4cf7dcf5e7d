package com.belravel.common.android.thirdparty;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Hands consent changes and the signed-in profile on to the integrations registered for them, and
 * the push token, pushes and opened intents on to every registered integration.
 */
public class YinzThirdPartyIntegrationManager {

    private static YinzThirdPartyIntegrationManager INSTANCE;

    private final List<YinzThirdPartyIntegration> profileListeners = new ArrayList<>();
    private final List<YinzThirdPartyIntegration> consentUpdateListeners = new ArrayList<>();
    private final Set<YinzThirdPartyIntegration> integrations = new LinkedHashSet<>();

    /**
     * Starts with no listeners; called once at application start.
     */
    public static void init() {
        INSTANCE = new YinzThirdPartyIntegrationManager();
    }

    public static YinzThirdPartyIntegrationManager getInstance() {
        if (INSTANCE == null) {
            init();
        }
        return INSTANCE;
    }

    public void addProfileListener(YinzThirdPartyIntegration integration) {
        profileListeners.add(integration);
        integrations.add(integration);
    }

    public void addConsentUpdateListeners(YinzThirdPartyIntegration integration) {
        consentUpdateListeners.add(integration);
        integrations.add(integration);
    }

    public void consentUpdated(Context context) {
        for (YinzThirdPartyIntegration integration : consentUpdateListeners) {
            integration.consentUpdated(context);
        }
    }

    public void linkedProfileAvailable(boolean success, boolean linked, String segment, HashMap<String, String> profileMap) {
        for (YinzThirdPartyIntegration integration : profileListeners) {
            integration.linkedProfileAvailable(success, linked, segment, profileMap);
        }
    }

    public void setPushToken(String pushToken) {
        for (YinzThirdPartyIntegration integration : integrations) {
            integration.setPushToken(pushToken);
        }
    }

    /** @return true when an integration took the push; the others are not asked after it */
    public boolean handleThirdPartyPush(RemoteMessage remoteMessage) {
        for (YinzThirdPartyIntegration integration : integrations) {
            if (integration.handleThirdPartyPush(remoteMessage)) {
                return true;
            }
        }
        return false;
    }

    /** @return the first integration's Intent for this payload, or null when none takes it */
    public Intent handleThirdPartyIntent(Context context, Intent intent) {
        for (YinzThirdPartyIntegration integration : integrations) {
            Intent handled = integration.handleThirdPartyIntent(context, intent);
            if (handled != null) {
                return handled;
            }
        }
        return null;
    }
}
