/*
 * Maps an integration URL to the events activity when consent for I Got It has been given.
 * Otherwise it shows the consent pop-up and returns null, so no screen opens. It advertises the
 * single feature key I_GOT_IT_EVENTS.
 */
package com.lanretra.belravel;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.consents.YCConsentManager;
import com.belravel.common.android.integrations.IntegrationYCUrlResolver;
import com.belravel.common.android.util.YCUrl;

public class LanreTraResolver extends IntegrationYCUrlResolver{

    @Override
    public Intent resolve(YCUrl ycUrl, Context context){
        if (YCConsentManager.getInstance(context).getIGIConsentStatus()) {
            return new Intent(context, LanreTraActivity.class);
        } else {
            YCConsentManager.getInstance(context).showPopUp(context);
            return null;
        }
    }

    @Override
    public String[] getFeatures(){

        String[] features = new String[1];
        features[0] = "I_GOT_IT_EVENTS";
        return features;
    }
}
