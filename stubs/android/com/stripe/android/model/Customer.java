/* Stand-in for the Stripe Android SDK (billing, not rebuilt): the members the app calls, answering unpaid. */
package com.stripe.android.model;

public class Customer {
    public String getDefaultSource() {
        return null;
    }

    public CustomerSource getSourceById(String sourceId) {
        return null;
    }
}
