package com.belravel.nba.mobile.application;

import androidx.annotation.NonNull;

import com.belravel.common.android.thirdparty.YinzThirdPartyIntegrationManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's Firebase messaging service: a new push token and each push go to the integrations
 * through YinzThirdPartyIntegrationManager.
 */
public class NBAMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        YinzThirdPartyIntegrationManager.getInstance().setPushToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        YinzThirdPartyIntegrationManager.getInstance().handleThirdPartyPush(remoteMessage);
    }
}
