package com.belravel.nba.mobile.geofence;

import android.content.Context;

/**
 * Geofencing switch of the app. The app defines no geofences, so init only records whether
 * geofencing is on and registers none.
 */
public class GeofenceManager {

    static boolean enabled;

    public static void init(Context context, boolean enabled) {
        GeofenceManager.enabled = enabled;
    }
}
