// Stand-in for the OneTrust headless consent SDK (not served by a registry). It keeps the user's
// consent per SDK id and per group id (1 given, 0 refused, 2 not collected yet) in
// SharedPreferences; an id becomes known, as not collected, the first time the app asks for it.
// The banner and the preference centre are plain dialogs over the known ids, and each choice the
// user saves is broadcast to the app as "OTConsentUpdated".
package com.onetrust.otpublishers.headless.Public;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OTPublishersHeadlessSDK {

    public static final String CONSENT_UPDATED = "OTConsentUpdated";
    private static final String PREFS = "ot_headless_sdk";
    private static final String KEY_ANSWERED = "banner_answered";
    private static final String SDK = "sdk:";
    private static final String GROUP = "group:";

    private final Context context;
    private final SharedPreferences prefs;

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Answers on the main thread: success with the stored consents when both the storage location
     * and the domain identifier are given, failure otherwise.
     */
    public void startSDK(String storageLocation, String domainIdentifier, String languageCode,
                         OTSdkParams params, final OTCallback callback) {
        final OTResponse response = TextUtils.isEmpty(storageLocation) || TextUtils.isEmpty(domainIdentifier)
                ? new OTResponse("OT_ERROR", 400, "Storage location and domain identifier are required", null)
                : new OTResponse("OT_SUCCESS", 200, "Domain data ready (" + languageCode + ")",
                new JSONObject(prefs.getAll()).toString());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (response.getResponseCode() == 200) {
                callback.onSuccess(response);
            } else {
                callback.onFailure(response);
            }
        });
    }

    public int getConsentStatusForSDKId(String sdkId) {
        return status(SDK + sdkId);
    }

    public int getConsentStatusForGroupId(String groupId) {
        return status(GROUP + groupId);
    }

    private int status(String key) {
        if (!prefs.contains(key)) {
            prefs.edit().putInt(key, 2).apply();
        }
        return prefs.getInt(key, 2);
    }

    /**
     * uiType 0: shows the banner only while the user has not answered it.
     */
    public void setupUI(AppCompatActivity activity, int uiType) {
        if (uiType == 0 && prefs.getBoolean(KEY_ANSWERED, false)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app and its partners collect data only with your consent.")
                .setPositiveButton("Accept All", (d, w) -> saveAll(1))
                .setNegativeButton("Reject All", (d, w) -> saveAll(0))
                .setNeutralButton("Preferences", (d, w) -> showPreferenceCenterUI(activity))
                .show();
    }

    public void showPreferenceCenterUI(AppCompatActivity activity) {
        final List<String> keys = knownIds();
        final boolean[] checked = new boolean[keys.size()];
        String[] labels = new String[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            checked[i] = prefs.getInt(keys.get(i), 2) == 1;
            labels[i] = keys.get(i).startsWith(SDK) ? "SDK " + keys.get(i).substring(SDK.length())
                    : "Category " + keys.get(i).substring(GROUP.length());
        }
        new AlertDialog.Builder(activity)
                .setTitle("Privacy preferences")
                .setMultiChoiceItems(labels, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("Confirm My Choices", (d, w) -> {
                    SharedPreferences.Editor editor = prefs.edit();
                    for (int i = 0; i < keys.size(); i++) {
                        editor.putInt(keys.get(i), checked[i] ? 1 : 0);
                    }
                    save(editor);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private List<String> knownIds() {
        List<String> keys = new ArrayList<>();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(SDK) || key.startsWith(GROUP)) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        return keys;
    }

    private void saveAll(int status) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : knownIds()) {
            editor.putInt(key, status);
        }
        save(editor);
    }

    private void save(SharedPreferences.Editor editor) {
        editor.putBoolean(KEY_ANSWERED, true).commit();
        context.sendBroadcast(new Intent(CONSENT_UPDATED).setPackage(context.getPackageName()));
    }
}
