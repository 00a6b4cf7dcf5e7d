/* Stand-in for the Stripe Android SDK (billing, not rebuilt): the members the app calls, answering unpaid. */
package com.stripe.android;

import android.app.Activity;
import android.content.Intent;

/**
 * A payment session with no payment methods: init reports the empty selection, and the selection screen ends at
 * once with no method chosen.
 */
public class PaymentSession {
    public interface PaymentSessionListener {
        void onCommunicatingStateChanged(boolean isCommunicating);

        void onError(int errorCode, String errorMessage);

        void onPaymentSessionDataChanged(PaymentSessionData data);
    }

    private PaymentSessionListener listener;

    public PaymentSession(Activity hostActivity) {
    }

    public boolean init(PaymentSessionListener listener, PaymentSessionConfig config) {
        this.listener = listener;
        listener.onPaymentSessionDataChanged(new PaymentSessionData(null));
        return true;
    }

    public void presentPaymentMethodSelection() {
        listener.onPaymentSessionDataChanged(new PaymentSessionData(null));
    }

    public boolean handlePaymentData(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
