/*
 * onCreate loads the sign-in config and shows a login fragment for the first step of the
 * BELRAVEL_LOGIN workflow. The fragment drives the screen by calling back into its public methods,
 * chiefly requestLogin. requestLogin sends the request on OkHttp's background thread and moves
 * each outcome back to the main thread. loginSucceeded reports RESULT_OK and finishes. loginFailed
 * shows a popup and clears the fragment's form, leaving the screen open for another try.
 */
package com.belravel.nba.mobile.accounts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.model.WorkflowType;
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegrationManager;
import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobileapp.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sign-in screen: shows the first step of the sign-in workflow and signs the user in with the
 * sign-in service. On success the user's profile goes to the third party integrations and the
 * screen closes.
 */
public class AuthInfoGateLandingActivity extends YinzActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getWorkflow reads the static config, so this must run first; after the first load it
        // changes nothing.
        BelravelAccountManager.loadConfig(this);
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second one.
        if (savedInstanceState == null) {
            SSOConfigData.WorkflowStepConfig step = BelravelAccountManager.getWorkflow(WorkflowType.BELRAVEL_LOGIN).steps.get(0);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, AuthInfoGateLoginFragment.newInstance(step))
                    .commit();
        }
    }

    public void startForgotPassword() {
        startActivity(new Intent(this, YCForgotPasswordActivity.class));
    }

    /**
     * Registration runs on the web, so its page opens in whichever app handles ACTION_VIEW for the
     * workflow's url.
     */
    public void startBelravelRegistration(SSOConfigData.Workflow workflow) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(workflow.url)));
    }

    public void onClickThroughListener(String url, String label) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Posts the credentials to the sign-in service's /login.
     */
    public void requestLogin(String email, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
        } catch (JSONException e) {
            // The keys are non-null literals and the values are Strings, so put is not expected to
            // throw here; the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // ssoBaseUrl is set by loadConfig in onCreate, so this call relies on onCreate having run.
        Request request = new Request.Builder()
                .url(BelravelAccountManager.ssoBaseUrl + "/login")
                .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                .build();
        // enqueue returns at once and calls back on a background thread, which is why both
        // callbacks hop to the main thread before touching the UI.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginFailed(getString(R.string.sign_in_unreachable));
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The status and body are read here, on the background thread, before close; the
                // body cannot be read after the response is closed.
                final boolean ok = response.isSuccessful();
                final String text = response.body().string();
                response.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Error bodies are parsed as JSON too. A body that is not JSON, a
                            // missing "error" key, or a missing "profile" in loginSucceeded all
                            // end in the catch and show the generic unreachable message.
                            JSONObject json = new JSONObject(text);
                            if (ok) {
                                loginSucceeded(json);
                            } else {
                                loginFailed(json.getString("error"));
                            }
                        } catch (JSONException e) {
                            loginFailed(getString(R.string.sign_in_unreachable));
                        }
                    }
                });
            }
        });
    }

    private void loginSucceeded(JSONObject json) throws JSONException {
        // getString turns each value into text, so a number 42 becomes "42".
        JSONObject profile = json.getJSONObject("profile");
        HashMap<String, String> profileMap = new HashMap<>();
        for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
            String key = keys.next();
            profileMap.put(key, profile.getString(key));
        }
        // optBoolean and optString fall back to false and "" when "linked" or "segment" is absent.
        YinzThirdPartyIntegrationManager.getInstance().linkedProfileAvailable(true,
                json.optBoolean("linked"), json.optString("segment"), profileMap);
        setResult(RESULT_OK);
        finish();
    }

    private void loginFailed(String message) {
        Popup.popup(this, getString(R.string.sign_in_error_title), message);
        // The cast relies on the fragment at android.R.id.content being the one onCreate added.
        AuthInfoGateLoginFragment fragment = (AuthInfoGateLoginFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.clearForm(false, true);
    }
}
