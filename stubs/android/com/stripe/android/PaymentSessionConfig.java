/* Stand-in for the Stripe Android SDK (billing, not rebuilt): the members the app calls, answering unpaid. */
package com.stripe.android;

public class PaymentSessionConfig {
    public static class Builder {
        public PaymentSessionConfig build() {
            return new PaymentSessionConfig();
        }
    }
}
