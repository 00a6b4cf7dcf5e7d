package com.belravel.common.android.onboarding.modern;

/**
 * How a page lays out its buttons. Page parcels the ordinal: keep this order.
 */
public enum Orientation {
    HORIZONTAL,
    VERTICAL
}
