package com.belravel.nba.mobile.application;

import com.igotitapp.saints.R;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.vrplayer.config.Config;

/**
 * Initializes the VR player configuration
 */

public class YinzVRInitializer {

    /**
     * Configures the VR player only through static Config calls, and adds the resolver for
     * urlResolverKey to the shared YCUrlResolver.get() instance.
     */
    public static void initialize(String activityTitle, String urlResolverKey)
    {
        // define the title
        Config.setActivityTitle(activityTitle);

        // setup the cardboard viewer text colors with the primary and secondary text colors
        Config.setPrimaryColor(R.color.primary_text);
        // These are Android color resource ids from this app's R class, not color values.
        Config.setSecondaryColor(R.color.secondary_text);

        // set the disclaimer string
        Config.setDisclaimerString(com.belravel.nba.mobileapp.R.string.cardboard_disclaimer);

        // register the VR player's URL resolver
        YCUrlResolver.get().addFeatureResolver(Config.getURLResolver(urlResolverKey));
    }
}
