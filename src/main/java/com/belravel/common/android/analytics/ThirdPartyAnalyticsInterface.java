package com.belravel.common.android.analytics;

import java.util.ArrayList;

/**
 * Events that an application hands on to third-party analytics.
 */
public interface ThirdPartyAnalyticsInterface {

    void trackEvent(String event);

    void trackEventWithExtras(String event, ArrayList<String> extras);

    void trackMediaEvent(String event, String media, double position);

    void startTrackingMediaItem(String media, double duration, String ad_play_id, String currentYinzId);
}
