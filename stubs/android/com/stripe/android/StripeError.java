/* Stand-in for the Stripe Android SDK (billing, not rebuilt): the members the app calls, answering unpaid. */
package com.stripe.android;

public class StripeError {
    public final String message;

    public StripeError(String message) {
        this.message = message;
    }
}
