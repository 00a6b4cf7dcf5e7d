/*
 * Application startup for this team's app: after the base application's onCreate, it turns on a
 * set of static UI and feature flags. It then initializes Facebook, the modern onboarding manager,
 * the Lanretra SDK, Ticketmaster configuration, Ignite and OneTrust. Onboarding questions are
 * answered from the ModernOnboardingManager singleton. updateThirdPartyAnalytics, which the base
 * class calls on every consent update, extends the Firebase handling with Facebook settings that
 * follow the user's Facebook consent.
 */
package com.belravel.nba.mobile.application;

import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.lanretra.belravel.LanretraInitializer;
import com.belravel.common.android.consents.YCConsentManager;
import com.belravel.common.android.onboarding.interfaces.OnboardingConfig;
import com.belravel.common.android.onboarding.interfaces.ProvideOnboardingConfig;
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.common.android.ui.menu.side.ExpandableNavigationMenu;
import com.belravel.integration.onetrust.OneTrustIntegration;
import com.belravel.integrations.ticketmaster.IgniteIntegration;
import com.belravel.integrations.ticketmaster.TMConfigManager;
import com.belravel.nba.mobile.onboarding.modern.ModernOnboardingActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

public class ChargersApplication extends NBAMobileApplication implements ProvideOnboardingConfig {

    @Override
    public void onCreate() {
        // The base startup runs first, so any Config flag it reads still has its earlier value;
        // the flags assigned below take effect only for code that runs after this point.
        super.onCreate();

        ExpandableNavigationMenu.enableBottomNavBar = true;

        // Initialize the Facebook SDK
        if(!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(this);
        }
        Config.USE_REDESIGN_FEATURE_PAGES = true;
        Config.USE_HERO_PLAYER = true;

        // The same base URL string resource also seeds the Ticketmaster configuration below.
        ModernOnboardingManager.init(this,getString(R.string.config_base_url));

        LanretraInitializer.Companion.initialize(this);
        Config.USE_CARDS_MEDIA_OPTIONS = true;

        // The team colour comes from the com.igotitapp.saints R class rather than this module's R,
        // and the last argument is passed as null.
        TMConfigManager.Companion.init(getString(R.string.config_base_url), getString(R.string.TM_CONFIG), ContextCompat.getColor(this, com.igotitapp.saints.R.color.team_primary),null);

        IgniteIntegration.Companion.initIgniteIntegration(new MutableContextWrapper(this));

        OneTrustIntegration.getInstance().init(this, getString(R.string.onetrust_domain_id), getString(R.string.onetrust_language_code));
    }

    @Override
    public boolean onboardingNeedsShown() {
        // The manager holder can yield null, for example before init has produced a manager; that
        // case counts as nothing to show.
        ModernOnboardingManager manager = ModernOnboardingManager.getInstance().getValue();
        if (manager == null){
            return false;
        }else
            return manager.hasOnBoardingPagesToShow();
    }

    @Override
    public Intent getOnboardingIntent(Context context) {
        return ModernOnboardingActivity.createIntent(context);
    }

    @Override
    public OnboardingConfig provideInstance() {
        // This may return null; the base class's onboardingNeedsShown checks for null before using
        // it.
        return ModernOnboardingManager.getInstance().getValue();
    }

    @Override
    public void updateThirdPartyAnalytics(Context context) {
        super.updateThirdPartyAnalytics(context);
        // Consent only ever switches Facebook on here; when consent is withdrawn the SDK stays
        // initialized and only automatic event logging is turned off below.
        if (YCConsentManager.getInstance(context).getFacebookConsentStatus()){
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
        }

        // Automatic Facebook app event logging follows the Facebook consent status
        if (FacebookSdk.isInitialized()){
            FacebookSdk.setAutoLogAppEventsEnabled(YCConsentManager.getInstance(context).getFacebookConsentStatus());
        }
    }
}
