/*
 * Turns a deep link into Unity AR launch settings. resolve reads the scene id, ports, server
 * buckets and hostnames from the URL and writes them, along with fixed asset, analytics and
 * dispatcher class names, into a multi-process preferences file. It then returns an intent for
 * PermissionGateActivity, which checks AR support and permissions before Unity starts.
 */
package com.belravel.nba.mobile.resolvers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nfllacar.PermissionGateActivity;

public class ChargersUnityARResolver extends AbstractYcUrlResolver {

    // Copies the URL parameters into the player prefs read by the Unity AR scene, then opens the permission gate
    @Override
    public Intent resolve(YCUrl url, Context context) {
        String unityConfig = url.getQueryParameter("unity_config");
        // These defaults of 0 are what get stored for any value that fails to parse. For example,
        // ut_sendport=5000 with ut_receiveport=x stores 5000 and 0.
        int sceneId = 0;
        int sendPort = 0;
        int receivePort = 0;
        try {
            sceneId = Integer.parseInt(url.getQueryParameter("scene_id"));
            try {
                sendPort = Integer.parseInt(url.getQueryParameter("ut_sendport"));
                receivePort = Integer.parseInt(url.getQueryParameter("ut_receiveport"));
            } catch (Exception e) {
                // ports that could not be parsed keep their current value
            }
        } catch (Exception e) {
            // without a scene id the ports are not read either
        }
        String mecServerBucket = url.getQueryParameter("MecServerBucket");
        String nonMecServerBucket = url.getQueryParameter("NonMecServerBucket");
        String mecHostname = url.getQueryParameter("mecHostname");
        String hostname = url.getQueryParameter("ut_hostname");
        // The file name is the package name plus .v2.playerprefs, opened with MODE_MULTI_PROCESS,
        // the flag for preferences shared across processes.
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs",
                Context.MODE_MULTI_PROCESS).edit();
        editor.putInt("scene_id", sceneId);
        editor.putString("facepaint_url", "https://cdn.example/shared/ar/Unity/UnityAssetBundles/");
        editor.putString("unity_config", unityConfig);
        editor.putString("unity_analytics_package", "com.belravel.nfllacar.analytics.ARNativeAnalyticsService");
        editor.putString("unity_dispatcher_package", "com.belravel.nfllacar.UnityDispatcherActivity");
        editor.putString("analyticsDebug", "false");
        editor.putString("MecServerBucket", mecServerBucket);
        editor.putString("NonMecServerBucket", nonMecServerBucket);
        editor.putString("mecHostname", mecHostname);
        editor.putString("hostname", hostname);
        editor.putInt("ut_sendport", sendPort);
        editor.putInt("ut_receiveport", receivePort);
        // commit writes synchronously, so the values are stored before the intent is returned and
        // the AR screens start.
        editor.commit();
        return new Intent(context, PermissionGateActivity.class);
    }

    /**
     * Reports the single feature tag YC_UNITY.
     */
    @Override
    public String[] getFeatures() {
        return new String[]{"YC_UNITY"};
    }
}
