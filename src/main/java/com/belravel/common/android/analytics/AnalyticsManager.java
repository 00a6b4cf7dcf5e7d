package com.belravel.common.android.analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the page views and actions the app reports: open page views by key, ended ones and
 * actions in the order they came.
 */
public class AnalyticsManager {

    /** key -> {resourceMajor, resourceMinor, ganPath, urlId} of each page view not yet ended */
    public static final Map<String, List<String>> openPageViews = new LinkedHashMap<>();
    public static final List<List<String>> endedPageViews = new ArrayList<>();
    /** {typeMajor, typeMinor, resourceMajor, resourceMinor} of each action */
    public static final List<List<String>> actions = new ArrayList<>();

    /**
     * @return the key that endPageView takes to end this page view
     */
    public static synchronized String startPageView(String resourceMajor, String resourceMinor, String ganPath, String urlId) {
        String key = UUID.randomUUID().toString();
        openPageViews.put(key, Arrays.asList(resourceMajor, resourceMinor, ganPath, urlId));
        return key;
    }

    public static synchronized void registerAction(String typeMajor, String typeMinor, String resourceMajor, String resourceMinor) {
        actions.add(Arrays.asList(typeMajor, typeMinor, resourceMajor, resourceMinor));
    }

    /**
     * Ends the page view of this key; an unknown or null key ends nothing.
     */
    public static synchronized void endPageView(String pageViewKey) {
        List<String> pageView = openPageViews.remove(pageViewKey);
        if (pageView != null) {
            endedPageViews.add(pageView);
        }
    }
}
