/*
 * All state is static and process-wide. Until loadContextConfig runs, league is empty, so every
 * league check returns false and isCardsStyleApp returns false. loadStaticConfig touches only the
 * three public flags.
 */
package com.belravel.nba.mobile.util.config;

import android.content.Context;

import com.igotitapp.saints.R;

/**
 * Flags of this app. The league checks answer from the app's `league` setting, which
 * loadContextConfig reads; the static config sets the flags back to their defaults.
 */
public class Config {

    /**
     * Public flags read directly by callers; loadStaticConfig sets all three to false.
     */
    public static boolean USE_REDESIGN_FEATURE_PAGES;
    public static boolean USE_HERO_PLAYER;
    public static boolean USE_CARDS_MEDIA_OPTIONS;

    /**
     * Compared by exact, case-sensitive match, so "nba" matches no check.
     */
    private static String league = "";
    private static boolean cardsStyle;

    public static void loadStaticConfig() {
        USE_REDESIGN_FEATURE_PAGES = false;
        USE_HERO_PLAYER = false;
        USE_CARDS_MEDIA_OPTIONS = false;
    }

    public static void loadContextConfig(Context context) {
        league = context.getString(R.string.league);
        // Read once per call of loadContextConfig and cached for isCardsStyleApp.
        cardsStyle = context.getResources().getBoolean(R.bool.cards_style_app);
    }

    public static boolean isNFLApp() {
        return "NFL".equals(league);
    }

    public static boolean isNBAApp() {
        return "NBA".equals(league);
    }

    public static boolean isNBADLeagueApp() {
        return "NBA_DLEAGUE".equals(league);
    }

    public static boolean isWNBAApp() {
        return "WNBA".equals(league);
    }

    public static boolean isNHLApp() {
        return "NHL".equals(league);
    }

    public static boolean isNBLApp() {
        return "NBL".equals(league);
    }

    public static boolean isNCAAApp() {
        return "NCAA".equals(league);
    }

    public static boolean isAHLApp() {
        return "AHL".equals(league);
    }

    // the NBA and its development league
    public static boolean isNBAFeature() {
        // True for league "NBA" or "NBA_DLEAGUE", and false for "WNBA".
        return isNBAApp() || isNBADLeagueApp();
    }

    public static boolean isCardsStyleApp() {
        return cardsStyle;
    }
}
