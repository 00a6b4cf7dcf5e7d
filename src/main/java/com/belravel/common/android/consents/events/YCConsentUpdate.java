package com.belravel.common.android.consents.events;

import android.content.Context;

/**
 * Posted on RxBus whenever the user's consent choices may have changed.
 */
public class YCConsentUpdate {

    public Context context;

    public YCConsentUpdate(Context context) {
        this.context = context;
    }
}
