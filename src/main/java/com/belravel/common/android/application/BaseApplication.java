package com.belravel.common.android.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.TextView;

import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

/**
 * Base of the league applications: loads the config when the application is created and holds
 * the per-app hooks that the subclasses answer.
 */
public abstract class BaseApplication extends Application {

    /**
     * The app's feature URL resolver, set by the subclass in onCreate.
     */
    public YCUrlResolver urlResolver;

    @Override
    public void onCreate() {
        super.onCreate();
        loadConfig();
    }

    public abstract void loadConfig();

    public abstract boolean includeScheduleDownloadOnCalendarActivity();

    public abstract boolean includeScheduelDownloadOnScheduleActivity();

    public abstract boolean noTabsOnPlayerStatsPage();

    public abstract boolean showAllGamesInHomeFragment();

    public abstract boolean useStandingsDivider();

    public abstract boolean hideHeadlineArea(int index);

    public abstract boolean hideTurnerVideos();

    public abstract Intent getOnboardingIntent(Context context);

    public abstract boolean onboardingNeedsShown();

    public abstract String getSSOPasswordNextButtonText();

    public abstract void setLocation(Location loc);

    public abstract void overrideTextColor(TextView v);
}
