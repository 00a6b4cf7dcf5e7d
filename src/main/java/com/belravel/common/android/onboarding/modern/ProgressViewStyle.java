package com.belravel.common.android.onboarding.modern;

/**
 * How the onboarding screen shows which page it is on. Style parcels the ordinal: keep this order.
 */
public enum ProgressViewStyle {
    NONE,
    DOTS
}
