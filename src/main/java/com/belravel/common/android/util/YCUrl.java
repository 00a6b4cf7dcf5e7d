package com.belravel.common.android.util;

import android.net.Uri;

/**
 * A feature URL such as yc://feature/I_GOT_IT_EVENTS?k=v: the feature is the last path segment,
 * the query holds its parameters.
 */
public class YCUrl {

    private final Uri uri;

    public YCUrl(String url) {
        uri = Uri.parse(url);
    }

    public String getFeature() {
        return uri.getLastPathSegment();
    }

    public String getQueryParameter(String name) {
        return uri.getQueryParameter(name);
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
