package com.belravel.nba.mobile.util.urlresolver;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.integrations.IntegrationYCUrlResolver;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's feature URL router: each feature name is answered by the resolver registered for it.
 * HOME and BOX_SCORE open the app's home and box score screens given to init.
 */
public class YCUrlResolver {

    private static YCUrlResolver instance;

    private final Class homeActivityClass;
    private final Class boxScoreActivityClass;
    private final Map<String, AbstractYcUrlResolver> resolvers = new HashMap<>();

    private YCUrlResolver(Class homeActivityClass, Class boxScoreActivityClass) {
        this.homeActivityClass = homeActivityClass;
        this.boxScoreActivityClass = boxScoreActivityClass;
    }

    /**
     * Starts a new, empty router, which get() returns from then on.
     */
    public static void init(Class homeActivityClass, Class boxScoreActivityClass) {
        instance = new YCUrlResolver(homeActivityClass, boxScoreActivityClass);
    }

    public static YCUrlResolver get() {
        return instance;
    }

    /**
     * Registers the resolver for those of its features that have none yet.
     */
    public void addFeatureResolver(AbstractYcUrlResolver resolver) {
        for (String feature : resolver.getFeatures()) {
            resolvers.putIfAbsent(feature, resolver);
        }
    }

    /**
     * Registers the resolver for all of its features, in place of any earlier one.
     */
    public void addOrOverrideFeatureResolver(AbstractYcUrlResolver resolver) {
        for (String feature : resolver.getFeatures()) {
            resolvers.put(feature, resolver);
        }
    }

    public void addIntegrationResolver(IntegrationYCUrlResolver resolver) {
        addOrOverrideFeatureResolver(resolver);
    }

    /**
     * The Intent that shows the URL's feature, or null when no resolver opens it.
     */
    public Intent resolve(YCUrl url, Context context) {
        String feature = url.getFeature();
        if ("HOME".equals(feature)) {
            return new Intent(context, homeActivityClass);
        }
        if ("BOX_SCORE".equals(feature)) {
            return new Intent(context, boxScoreActivityClass);
        }
        AbstractYcUrlResolver resolver = resolvers.get(feature);
        return resolver == null ? null : resolver.resolve(url, context);
    }
}
