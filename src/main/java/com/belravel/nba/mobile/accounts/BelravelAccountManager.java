package com.belravel.nba.mobile.accounts;

import android.content.Context;

import com.google.gson.Gson;
import com.belravel.common.android.model.WorkflowType;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobileapp.R;

import java.io.InputStreamReader;

/**
 * The sign-in config (res/raw/belravel_sso_config.json) and the sign-in service's address.
 */
public class BelravelAccountManager {

    /**
     * Base URL of the sign-in service; taken from R.string.sso_base_url unless set before use.
     */
    public static String ssoBaseUrl;

    private static SSOConfigData config;

    static void loadConfig(Context context) {
        if (ssoBaseUrl == null) {
            ssoBaseUrl = context.getString(R.string.sso_base_url);
        }
        if (config == null) {
            config = new Gson().fromJson(new InputStreamReader(
                    context.getResources().openRawResource(R.raw.belravel_sso_config)), SSOConfigData.class);
        }
    }

    public static SSOConfigData.Workflow getWorkflow(WorkflowType type) {
        return config.workflows.get(type.name());
    }
}
