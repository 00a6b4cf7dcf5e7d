/* Stand-in for the Stripe Android SDK (billing, not rebuilt): the members the app calls, answering unpaid. */
package com.stripe.android;

public class PaymentSessionData {
    private final String selectedPaymentMethodId;

    PaymentSessionData(String selectedPaymentMethodId) {
        this.selectedPaymentMethodId = selectedPaymentMethodId;
    }

    public String getSelectedPaymentMethodId() {
        return selectedPaymentMethodId;
    }
}
