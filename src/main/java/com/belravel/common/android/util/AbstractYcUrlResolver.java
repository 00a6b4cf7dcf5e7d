package com.belravel.common.android.util;

import android.content.Context;
import android.content.Intent;

/**
 * Turns a feature URL into the Intent of the screen that shows it, for the features it names.
 */
public abstract class AbstractYcUrlResolver {

    public abstract Intent resolve(YCUrl url, Context context);

    public abstract String[] getFeatures();
}
