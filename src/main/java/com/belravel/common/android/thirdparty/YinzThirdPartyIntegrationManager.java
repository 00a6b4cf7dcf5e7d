package com.belravel.common.android.thirdparty;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hands consent changes and the signed-in profile on to the integrations registered for them.
 */
public class YinzThirdPartyIntegrationManager {

    private static YinzThirdPartyIntegrationManager INSTANCE;

    private final List<YinzThirdPartyIntegration> profileListeners = new ArrayList<>();
    private final List<YinzThirdPartyIntegration> consentUpdateListeners = new ArrayList<>();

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
    }

    public void addConsentUpdateListeners(YinzThirdPartyIntegration integration) {
        consentUpdateListeners.add(integration);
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
}
