package com.belravel.nba.mobile.home;

import android.content.Intent;
import android.os.Bundle;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegrationManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.application.IntegrationInitializer;

/**
 * The launcher. It registers the integrations' resolvers, shows onboarding when the application
 * has some, and opens the feature URL it was started with, or an integration's screen for the
 * notification payload in its extras.
 */
public class HomeActivity extends YinzMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new IntegrationInitializer().init(this);

        BaseApplication application = (BaseApplication) getApplication();
        if (application.onboardingNeedsShown()) {
            startActivity(application.getOnboardingIntent(this));
        }
        if (getIntent().getData() != null) {
            Intent feature = application.urlResolver.resolve(new YCUrl(getIntent().getDataString()), this);
            if (feature != null) {
                startActivity(feature);
            }
        }
        if (getIntent().getExtras() != null) {
            Intent payload = YinzThirdPartyIntegrationManager.getInstance().handleThirdPartyIntent(this, getIntent());
            if (payload != null) {
                startActivity(payload);
            }
        }
    }
}
