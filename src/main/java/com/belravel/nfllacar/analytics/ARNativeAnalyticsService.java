/*
 * Records analytics for the AR experience on behalf of Unity. The static builders create intents
 * that carry a mode and string extras, and onStartCommand dispatches each mode to
 * AnalyticsManager. Start and end page views are linked through default shared preferences: the
 * key returned by startPageView is stored under ar_key and read back when the end intent arrives.
 * An end must therefore follow its start, and a second start before an end overwrites the first
 * key.
 */
package com.belravel.nfllacar.analytics;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.util.config.BaseConfig;

public class ARNativeAnalyticsService extends Service {
    /**
     * Preference name that holds the key of the most recently started page view.
     */
    public static final String KEY_KEY = "ar_key";
    public static final String KEY_MODE = "ar_key_mode";
    public static final String KEY_RESOURCE_MAJOR = "ar_resource_major";
    public static final String KEY_RESOURCE_MINOR = "ar_resource_minor";
    public static final String KEY_TYPE_MAJOR = "ar_type_major";
    public static final String KEY_TYPE_MINOR = "ar_type_minor";
    /**
     * Mode values for the ar_key_mode extra; 0, the default used when reading it, matches none of
     * them.
     */
    public static final int MODE_END_PAGE_VIEW = 4;
    public static final int MODE_START_PAGE_VIEW = 1;
    public static final int MODE_TRACK_CUSTOM = 2;
    public static final int MODE_TRACK_CUSTOM_WITH_RESOURCE = 3;
    public static final String TAG = "ARNativeAnalyticsService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without a mode extra, and modes outside 1 to 4, do nothing.
        if (intent.hasExtra(KEY_MODE)) {
            switch (intent.getIntExtra(KEY_MODE, 0)) {
                case MODE_START_PAGE_VIEW:
                    Log.d(TAG, "MODE_START_PAGE_VIEW");
                    analyticsStartPageView(intent.getStringExtra(KEY_RESOURCE_MAJOR),
                            intent.getStringExtra(KEY_RESOURCE_MINOR));
                    break;
                case MODE_TRACK_CUSTOM:
                    Log.d(TAG, "MODE_TRACK_CUSTOM");
                    analyticsTrackCustom(intent.getStringExtra(KEY_TYPE_MAJOR), intent.getStringExtra(KEY_TYPE_MINOR));
                    break;
                case MODE_TRACK_CUSTOM_WITH_RESOURCE:
                    Log.d(TAG, "MODE_TRACK_CUSTOM_WITH_RESOURCE");
                    analyticsTrackCustomWithResource(intent.getStringExtra(KEY_TYPE_MAJOR),
                            intent.getStringExtra(KEY_TYPE_MINOR), intent.getStringExtra(KEY_RESOURCE_MAJOR),
                            intent.getStringExtra(KEY_RESOURCE_MINOR));
                    break;
                case MODE_END_PAGE_VIEW:
                    Log.d(TAG, "MODE_END_PAGE_VIEW");
                    // The end intent carries no key. It uses the one stored by the last start, or
                    // null if none was stored.
                    analyticsEndPageView(PreferenceManager.getDefaultSharedPreferences(this)
                            .getString(KEY_KEY, null));
                    break;
            }
        }
        // The service is not recreated if the system kills it.
        return START_NOT_STICKY;
    }

    // Starts a page view and stores its key so the matching end page view can be sent later
    private void analyticsStartPageView(String resourceMajor, String resourceMinor) {
        // The current URL id is passed only when BaseConfig.MULTIPLE_URLS is set; otherwise null
        // is passed.
        String pageViewKey = AnalyticsManager.startPageView(resourceMajor, resourceMinor,
                getAnalyticsGanString(resourceMajor, resourceMinor),
                BaseConfig.MULTIPLE_URLS ? BaseConfig.CURRENT_URL_ID : null);
        // apply writes to disk asynchronously, but the in-memory value is already visible to the
        // later end page view read in this process.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(KEY_KEY, pageViewKey).apply();
    }

    private void analyticsTrackCustom(String typeMajor, String typeMinor) {
        // Custom tracking is the resource variant with both resource fields null.
        analyticsTrackCustomWithResource(typeMajor, typeMinor, null, null);
    }

    private void analyticsTrackCustomWithResource(String typeMajor, String typeMinor, String resourceMajor,
                                                  String resourceMinor) {
        AnalyticsManager.registerAction(typeMajor, typeMinor, resourceMajor, resourceMinor);
    }

    private void analyticsEndPageView(String pageViewKey) {
        AnalyticsManager.endPageView(pageViewKey);
    }

    // Joins major and minor into a slash-terminated path, or returns null when empty
    private String getAnalyticsGanString(String major, String minor) {
        // Trace: major ar with minor scene gives ar/scene, then ar/scene/. Major ar/ with an empty
        // minor skips the join and returns ar/. An empty major with minor x gives x/. A null major
        // returns null even when minor is set.
        if (minor != null && minor.length() > 0 && major != null) {
            if (!major.isEmpty() && major.charAt(major.length() - 1) != '/') {
                major = major + "/";
            }
            major = major + minor;
        }
        // A non-empty result gets a trailing slash unless it already ends in one.
        if (major != null && !major.equals("")) {
            return major.charAt(major.length() - 1) != '/' ? major + "/" : major;
        }
        return null;
    }

    /**
     * Builds the intent that onStartCommand routes to analyticsStartPageView.
     */
    public static Intent getIntentForStartPageView(Context context, String resourceMajor, String resourceMinor) {
        Intent intent = new Intent(context, ARNativeAnalyticsService.class);
        intent.putExtra(KEY_MODE, MODE_START_PAGE_VIEW);
        intent.putExtra(KEY_RESOURCE_MAJOR, resourceMajor);
        intent.putExtra(KEY_RESOURCE_MINOR, resourceMinor);
        return intent;
    }

    /**
     * Builds a MODE_TRACK_CUSTOM intent; the service passes its type fields on with null
     * resources.
     */
    public static Intent getIntentForTrackCustom(Context context, String typeMajor, String typeMinor) {
        Intent intent = new Intent(context, ARNativeAnalyticsService.class);
        intent.putExtra(KEY_MODE, MODE_TRACK_CUSTOM);
        intent.putExtra(KEY_TYPE_MAJOR, typeMajor);
        intent.putExtra(KEY_TYPE_MINOR, typeMinor);
        return intent;
    }

    public static Intent getIntentForTrackCustomWithResource(Context context, String typeMajor, String typeMinor,
                                                            String resourceMajor, String resourceMinor) {
        Intent intent = new Intent(context, ARNativeAnalyticsService.class);
        intent.putExtra(KEY_MODE, MODE_TRACK_CUSTOM_WITH_RESOURCE);
        intent.putExtra(KEY_TYPE_MAJOR, typeMajor);
        intent.putExtra(KEY_TYPE_MINOR, typeMinor);
        intent.putExtra(KEY_RESOURCE_MAJOR, resourceMajor);
        intent.putExtra(KEY_RESOURCE_MINOR, resourceMinor);
        return intent;
    }

    /**
     * Only the mode is sent; the page view key is taken from preferences when the service handles
     * the intent.
     */
    public static Intent getIntentForEndPageView(Context context) {
        Intent intent = new Intent(context, ARNativeAnalyticsService.class);
        intent.putExtra(KEY_MODE, MODE_END_PAGE_VIEW);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable, so it is reached through startService, as
        // UnityDispatcherActivity.startIntent does.
        return null;
    }
}
