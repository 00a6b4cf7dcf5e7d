package com.belravel.common.android.util.config;

public class BaseConfig {

    /**
     * True when the app serves several sites; CURRENT_URL_ID then names the one in use.
     */
    public static boolean MULTIPLE_URLS = false;

    public static String CURRENT_URL_ID;
}
