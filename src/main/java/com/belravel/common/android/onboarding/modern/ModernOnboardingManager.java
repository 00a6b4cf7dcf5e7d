/*
 * Loads the onboarding pages and styles as JSON from the config server, publishes them through a
 * LiveData, and records in SharedPreferences which page ids the user has seen. In init's callback,
 * Gson builds a manager from the response body, which is then given the preferences and posted.
 * Managers come only from there, so wasShown, markShown and hasOnBoardingPagesToShow always have
 * one shared set of ids to read.
 */
package com.belravel.common.android.onboarding.modern;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.belravel.common.android.onboarding.interfaces.OnboardingConfig;
import com.belravel.common.android.util.DLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The modern onboarding config (pages and their styles), loaded from the config server, and which
 * of its pages the user has already seen.
 */
public class ModernOnboardingManager implements OnboardingConfig {

    private static final String TAG = "ModernOnboarding";
    public static final String CONFIG_FILE = "onboarding.json";
    private static final String PREFS = "modern_onboarding";
    private static final String KEY_SHOWN = "shown_page_ids";

    /**
     * Null until a load succeeds; postValue lets the OkHttp thread set it.
     */
    private static final MutableLiveData<ModernOnboardingManager> INSTANCE = new MutableLiveData<>();

    @SerializedName("pages")
    private List<Page> pages = new ArrayList<>();
    @SerializedName("styles")
    private List<Style> styles = new ArrayList<>();

    /**
     * Transient, so Gson skips it; init's callback sets it after parsing.
     */
    private transient SharedPreferences prefs;

    private ModernOnboardingManager() { }

    /**
     * Loads the config from configBaseUrl in the background; getInstance() holds it once loaded.
     * A failed load leaves the value as it was.
     */
    public static void init(Context context, String configBaseUrl) {
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A malformed base URL throws here, on the caller's thread; a base of .../cfg gives
        // .../cfg/onboarding.json.
        HttpUrl url = HttpUrl.get(configBaseUrl).newBuilder().addPathSegment(CONFIG_FILE).build();
        // enqueue returns at once; the callbacks run on OkHttp's threads.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                DLog.v(TAG, "Onboarding config not loaded: " + e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Closes the response on every path, the early return included.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        DLog.v(TAG, "Onboarding config not loaded: HTTP " + r.code());
                        return;
                    }
                    ModernOnboardingManager manager = new Gson().fromJson(r.body().string(), ModernOnboardingManager.class);
                    manager.prefs = prefs;
                    // Observers see only the latest value if several loads land before the main
                    // thread runs.
                    INSTANCE.postValue(manager);
                } catch (JsonParseException e) {
                    DLog.v(TAG, "Onboarding config not readable: " + e);
                }
            }
        });
    }

    public static LiveData<ModernOnboardingManager> getInstance() {
        return INSTANCE;
    }

    public List<Page> getPages() {
        return pages;
    }

    /**
     * The style a page names, or the default style when the config has none of that id.
     */
    public Style getStyle(String styleId) {
        for (Style style : styles) {
            // The first style with a matching id wins; a null styleId never matches.
            if (style.getId() != null && style.getId().equals(styleId)) {
                return style;
            }
        }
        // A new default each time, never null.
        return new Style();
    }

    public boolean wasShown(Page page) {
        return prefs.getStringSet(KEY_SHOWN, new HashSet<String>()).contains(page.getId());
    }

    public void markShown(Page page) {
        // Copies first, since the set getStringSet returns must not be changed in place.
        Set<String> shown = new HashSet<>(prefs.getStringSet(KEY_SHOWN, new HashSet<String>()));
        shown.add(page.getId());
        prefs.edit().putStringSet(KEY_SHOWN, shown).apply();
    }

    @Override
    public boolean hasOnBoardingPagesToShow() {
        for (Page page : pages) {
            if (!wasShown(page)) {
                // One unseen page is enough; an empty page list yields false.
                return true;
            }
        }
        return false;
    }
}
