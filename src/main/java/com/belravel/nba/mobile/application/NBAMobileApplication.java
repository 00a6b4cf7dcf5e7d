/*
 * Base application shared by the league and team apps. It loads static and context configuration,
 * forces an English locale and subscribes to consent updates. It sets up ads and, according to
 * consent, Firebase and Crashlytics. It also builds the URL resolver with the app's home and box
 * score activities and starts geofencing. Most other methods answer per-league feature questions
 * from Config, or are empty analytics and location hooks for subclasses to override; consent
 * changes flow through RxBus into updateThirdPartyAnalytics.
 */
package com.belravel.nba.mobile.application;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.igotitapp.saints.R;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.ThirdPartyAnalyticsInterface;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.consents.YCConsentManager;
import com.belravel.common.android.consents.events.YCConsentUpdate;
import com.belravel.common.android.onboarding.interfaces.ProvideOnboardingConfig;
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegrationManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.geofence.GeofenceManager;
import com.belravel.nba.mobile.home.HomeActivity;
import com.belravel.nba.mobile.home.NBAHomeActivity;
import com.belravel.nba.mobile.onboarding.OnboardingActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import rx.functions.Action1;

import verticalVideo.VerticalVideoActivity_Impl;
import verticalVideo.VerticalVideoActivity_Impl_nfl;
import verticalVideo.VerticalVideoResolver;

public class NBAMobileApplication extends BaseApplication implements ThirdPartyAnalyticsInterface
{

	private static final String TAG = "NBAMobileApplication";
	
	/**
	 * Static config is loaded when the class is loaded, before any instance exists; loadConfig
	 * later repeats it and adds the context-dependent part.
	 */
	static
	{
		Config.loadStaticConfig();
		DLog.v("Calling laodStaticConfig() staticaly in NBAApplication");
	}

	@Override
	public void loadConfig() {
		DLog.v("Calling laodConfig()in NBAApplication" );
		Config.loadStaticConfig();
		Config.loadContextConfig(this);
	}

	/**
	 * Static and publicly writable; onCreate replaces it with a new empty map.
	 */
	public static HashMap<String, String> inlineVideosViewed;

	@Override
	public void onCreate() {
		// The locale is forced to English before super.onCreate, so the base startup already reads
		// English resources whatever the device language.
		Configuration config = new Configuration();
		config.setLocale(Locale.ENGLISH);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());

		YinzThirdPartyIntegrationManager.init();
		super.onCreate();

		inlineVideosViewed = new HashMap<>();
		// Every YCConsentUpdate posted on the bus re-applies analytics settings through
		// updateThirdPartyAnalytics, which subclasses extend (ChargersApplication adds Facebook).
		RxBus.getInstance().register(YCConsentUpdate.class, new Action1<YCConsentUpdate>() {
			@Override
			public void call(YCConsentUpdate ycConsentUpdate) {
				NBAMobileApplication.this.updateThirdPartyAnalytics(ycConsentUpdate.context);
			}
		});

		YinzActivity.STATUS_BAR_COLOR = R.color.team_primary;

		MobileAds.initialize(this);

		// Any Firebase failure is only logged, so the rest of startup still runs; the URL resolver
		// and geofencing below do not depend on it.
		try
		{
			FirebaseApp.initializeApp(this);

			// Crashlytics needs both a league that allows it and Firebase analytics consent;
			// otherwise collection is set to false explicitly rather than left at its default.
			if (shouldEnableCrashlyitcs() && YCConsentManager.getInstance(this).getFirebaseAnalyticsConsentStatus()) {
				Log.d(TAG, "onCreate() called crashlytics logging enabled");
				FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
			} else {
				Log.d(TAG, "onCreate() called crashlytics logging disabled");
				FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
			}
			FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(YCConsentManager.getInstance(this).getFirebaseAnalyticsConsentStatus());

		} catch (Exception e)
		{
			DLog.v("Caught Firebase exception " + e);
		}

		// The resolver is built before unitTestGatedInit and geofencing; NFL apps get the NFL
		// vertical video activity, and all others get the default one.
		YCUrlResolver.init(getHomeActivityClass(), getBoxScoreActivityClass());
		urlResolver = YCUrlResolver.get();
		if (Config.isNFLApp()) {
			YCUrlResolver.get().addFeatureResolver(new VerticalVideoResolver(VerticalVideoActivity_Impl_nfl.class));
		} else
			YCUrlResolver.get().addFeatureResolver(new VerticalVideoResolver(VerticalVideoActivity_Impl.class));

		if (!isUnitTesting()) {
			unitTestGatedInit();
		}

		GeofenceManager.init(this,true);


	}

	// Crashlytics is only enabled for NBA, G League and WNBA apps
	protected boolean shouldEnableCrashlyitcs(){
		return Config.isNBAApp() || Config.isNBADLeagueApp() || Config.isWNBAApp();
	}

	public boolean isUnitTesting() {
		// Robolectric reports the fingerprint "robolectric", so this is true only inside those
		// unit tests.
		return "robolectric".equals(Build.FINGERPRINT);
	}

	/**
	 * Empty hook that onCreate skips under Robolectric; subclasses put startup work here that must
	 * not run in unit tests.
	 */
	protected void unitTestGatedInit() {

	}

	/**
	 * The home activity is the package's launcher activity. It falls back to NBAHomeActivity for
	 * cards-style apps and HomeActivity otherwise in three cases: under Robolectric, when the
	 * launch intent or its component is null (caught as NullPointerException), or when the class
	 * cannot be loaded.
	 */
	protected Class getHomeActivityClass()
	{
		if (isUnitTesting()) {
			return Config.isCardsStyleApp() ? NBAHomeActivity.class : HomeActivity.class;
		}
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			Log.d("HomeClass", "getHomeActivityClass: Not found  ClassCastException");
			return Config.isCardsStyleApp() ? NBAHomeActivity.class : HomeActivity.class;
		} catch (NullPointerException e) {
			Log.d("HomeClass", "getHomeActivityClass: Not found NPE");
			return Config.isCardsStyleApp() ? NBAHomeActivity.class : HomeActivity.class;
		} catch (Exception e) {
			Log.e("HomeClass", "getHomeActivityClass: Not found OTHER EXCEPTION",e);
			return Config.isCardsStyleApp() ? NBAHomeActivity.class : HomeActivity.class;
		}
	}
	
	protected Class getBoxScoreActivityClass(){
		// GameStatsTabActivity is used for NBA-feature, WNBA and NHL apps; an app for which all
		// three checks are false gets BoxScoreActivity.
		return !Config.isNBAFeature() && !Config.isWNBAApp() && !Config.isNHLApp() ? BoxScoreActivity.class : GameStatsTabActivity.class;
	}

	@Override
	public boolean includeScheduleDownloadOnCalendarActivity() {
		return !Config.isNBADLeagueApp() && !Config.isWNBAApp() && !Config.isNBLApp();
	}

	@Override
	public boolean includeScheduelDownloadOnScheduleActivity() {
		return !(Config.isWNBAApp() || Config.isNCAAApp());
	}
	
	@Override
	public boolean noTabsOnPlayerStatsPage() {
		return Config.isNHLApp() || Config.isAHLApp();
	}

    @Override
    public boolean showAllGamesInHomeFragment() {
        return false;
    }

	@Override
	public boolean useStandingsDivider() {
		return !Config.isNFLApp() && !Config.isWNBAApp();
	}

	@Override
	public boolean hideHeadlineArea(int index) {
		// Only the first headline area, index 0, is hidden.
		return index==0;
	}

	@Override
	public boolean hideTurnerVideos() {
		return false;
	}

	protected Intent getMessageCenterIntent()
	{
		return null;
	}

	@Override
	public Intent getOnboardingIntent(Context context) {
		return OnboardingActivity.createIntent(context);
	}

	@Override
	public boolean onboardingNeedsShown() {
		// Onboarding is shown only when this application also provides an onboarding config whose
		// instance is non-null and has pages to show.
		if (this instanceof ProvideOnboardingConfig){
			ProvideOnboardingConfig provideOnboardingConfig = (ProvideOnboardingConfig)this;
			if (provideOnboardingConfig.provideInstance() != null){
				return provideOnboardingConfig.provideInstance().hasOnBoardingPagesToShow();
			}
		}
		return false;

	}

	@Override
	public String getSSOPasswordNextButtonText() {
		return "NEXT";
	}

	@Override
	public void setLocation(Location loc)
	{

	}

	//3rd Party Analytics Stub
	@Override
	public void trackEvent(String event) {
	}
	@Override
	public void trackEventWithExtras(String event, ArrayList<String> extras) {
	}
	@Override
	public void trackMediaEvent(String event, String media, double position) {
	}
	@Override
	public void startTrackingMediaItem(String media, double duration, String ad_play_id, String currentYinzId) {
	}

	/**
	 * Called from the RxBus consent subscription with the update's context; it re-reads Firebase
	 * analytics consent and only logs any Firebase exception.
	 */
	public void updateThirdPartyAnalytics(Context context)
	{
		//put any necessary events to update here (facebook, firebase, etc. subsequent to consent updates
		try
		{
			FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(YCConsentManager.getInstance(context).getFirebaseAnalyticsConsentStatus());
		} catch (Exception e)
		{
			DLog.v("Caught Firebase exception " + e);
		}

	}

	@Override
	public void overrideTextColor(TextView v) {

	}
}
