/*
 * Tests the AR entry path. The Unity URL resolver stores the link's parameters in Unity's player
 * preferences and returns an intent for PermissionGateActivity. The gate checks for ARCore and for
 * the camera and storage permissions before handing over to UnityDispatcherActivity, and that host
 * shows the Unity player and forwards analytics intents to ARNativeAnalyticsService. installArCore
 * and grantPermissions set up the package manager and app state that each gate test relies on. The
 * analytics test reads AnalyticsManager's public collections after each service start.
 */
package com.belravel.nfllacar;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.resolvers.ChargersUnityARResolver;
import com.belravel.nfllacar.analytics.ARNativeAnalyticsService;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ARGateTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        // no Play Store here: ARCore's device check cannot bind its install service
        shadowOf(app).declareActionUnbindable("com.google.android.play.core.install.BIND_INSTALL_SERVICE");
    }

    private void installArCore() {
        // Registers com.google.ar.core with version code Integer.MAX_VALUE so the device appears
        // to have ARCore. gateTurnsAwayDeviceWithoutArCore omits this call and gets the Device
        // Incompatible dialog instead.
        PackageInfo arCore = new PackageInfo();
        arCore.packageName = "com.google.ar.core";
        arCore.setLongVersionCode(Integer.MAX_VALUE);
        shadowOf(app.getPackageManager()).installPackage(arCore);
    }

    private PermissionGateActivity startGate() {
        // setup runs the full create-to-resume cycle, so whatever the gate does on start has
        // already happened when this returns, whether that is a launch, a permission request or a
        // dialog.
        return Robolectric.buildActivity(PermissionGateActivity.class).setup().get();
    }

    @Test
    public void unityUrlWritesPlayerPrefsAndOpensTheGate() {
        Intent gate = new ChargersUnityARResolver().resolve(new YCUrl(
                "yc://feature/YC_UNITY?scene_id=7&ut_sendport=9000&ut_receiveport=9001&ut_hostname=ar.local&unity_config=cfg"), app);
        assertEquals(PermissionGateActivity.class.getName(), gate.getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", 0);
        assertEquals(7, prefs.getInt("scene_id", 0));
        assertEquals(9000, prefs.getInt("ut_sendport", 0));
        assertEquals(9001, prefs.getInt("ut_receiveport", 0));
        assertEquals("ar.local", prefs.getString("hostname", null));
        assertEquals("cfg", prefs.getString("unity_config", null));
    }

    @Test
    public void gateOpensUnityHostWhenArCoreAndPermissionsAreThere() {
        installArCore();
        // With ARCore present and both permissions granted, the gate launches the Unity host and
        // finishes without asking.
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        PermissionGateActivity gate = startGate();
        assertEquals(UnityDispatcherActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void gateAsksForBothPermissionsAndLeavesWhenRefused() {
        installArCore();
        PermissionGateActivity gate = startGate();
        // Without granted permissions, the gate requests CAMERA and WRITE_EXTERNAL_STORAGE
        // together, in that order.
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // One grant and one denial are enough to bring up the Permissions Required dialog. The
        // idle lets work posted by the button click run before isFinishing is checked.
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions Required", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.isFinishing());
    }

    @Test
    public void gateExplainsBeforeAskingAgain() {
        installArCore();
        // With the rationale flag set for CAMERA, the gate shows a dialog instead of requesting.
        // No request is recorded until the dialog's positive button is clicked.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionGateActivity gate = startGate();
        assertNull(shadowOf(gate).getLastRequestedPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, shadowOf(gate).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void gateTurnsAwayDeviceWithoutArCore() {
        // Permissions are granted but no ARCore package is installed, so confirming the dialog
        // finishes the gate without starting any activity.
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        PermissionGateActivity gate = startGate();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Device Incompatible", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void unityHostShowsPlayerAndStartsAnalyticsService() {
        ActivityController<UnityDispatcherActivity> controller = Robolectric.buildActivity(UnityDispatcherActivity.class).setup();
        UnityDispatcherActivity host = controller.get();
        // Building the host makes it UnityPlayer's current activity and puts the player as the
        // first child of the content view. The paused text shows that pausing the host reaches the
        // player.
        assertSame(host, UnityPlayer.currentActivity);
        UnityPlayer player = (UnityPlayer) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        controller.pause();
        assertEquals("Unity player: paused", ((TextView) player.getChildAt(0)).getText().toString());

        // startIntent passes the analytics intent on as a service start, which Robolectric records
        // on the application.
        host.startIntent(ARNativeAnalyticsService.getIntentForTrackCustom(host, "tap", "hat"));
        assertEquals(ARNativeAnalyticsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void send(Intent intent) {
        // Each intent gets a fresh service instance started with start id 1, so the page-view key
        // has to survive between calls in the default preferences, which is where the test reads
        // it.
        Robolectric.buildService(ARNativeAnalyticsService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void analyticsServiceReportsAllModesAndEndsThePageViewItStarted() {
        // These AnalyticsManager collections are static and shared across tests, so they are
        // cleared first.
        AnalyticsManager.openPageViews.clear();
        AnalyticsManager.endedPageViews.clear();
        AnalyticsManager.actions.clear();

        send(ARNativeAnalyticsService.getIntentForStartPageView(app, "ar", "scene"));
        String key = PreferenceManager.getDefaultSharedPreferences(app).getString(ARNativeAnalyticsService.KEY_KEY, null);
        // The open page view is stored under the key the service saved. Its third value is the
        // path built as major/minor/, here ar/scene/.
        assertEquals(asList("ar", "scene", "ar/scene/", null), AnalyticsManager.openPageViews.get(key));

        send(ARNativeAnalyticsService.getIntentForTrackCustom(app, "tap", "hat"));
        send(ARNativeAnalyticsService.getIntentForTrackCustomWithResource(app, "share", "photo", "ar", "scene"));
        // Actions are recorded in call order, and the plain custom track leaves both resource
        // slots null.
        assertEquals(asList(asList("tap", "hat", null, null), asList("share", "photo", "ar", "scene")), AnalyticsManager.actions);

        send(ARNativeAnalyticsService.getIntentForEndPageView(app));
        // The end intent is built without a key, yet the entry under the saved key is removed and
        // exactly one ended view is recorded.
        assertFalse(AnalyticsManager.openPageViews.containsKey(key));
        assertEquals(1, AnalyticsManager.endedPageViews.size());

        // an empty major resource gives the minor's path alone
        send(ARNativeAnalyticsService.getIntentForStartPageView(app, "", "menu"));
        key = PreferenceManager.getDefaultSharedPreferences(app).getString(ARNativeAnalyticsService.KEY_KEY, null);
        assertEquals("menu/", AnalyticsManager.openPageViews.get(key).get(2));
    }
}
