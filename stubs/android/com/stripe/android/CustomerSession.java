/* Stand-in for the Stripe Android SDK (billing, not rebuilt): the members the app calls, answering unpaid. */
package com.stripe.android;

import com.stripe.android.model.Customer;

/**
 * Asks its key provider for an ephemeral key when started, as a session does. No customer is ever found: there is
 * no billing service behind this stand-in to use the key with, so retrieveCurrentCustomer always reports an error.
 */
public class CustomerSession {
    private static final String API_VERSION = "2019-05-16";

    public interface CustomerRetrievalListener {
        void onCustomerRetrieved(Customer customer);

        void onError(int errorCode, String errorMessage, StripeError stripeError);
    }

    private static CustomerSession instance;

    public static void initCustomerSession(EphemeralKeyProvider keyProvider) {
        instance = new CustomerSession();
        keyProvider.createEphemeralKey(API_VERSION, rawKey -> { });
    }

    public static CustomerSession getInstance() {
        if (instance == null) {
            throw new IllegalStateException("initCustomerSession was not called");
        }
        return instance;
    }

    public void retrieveCurrentCustomer(CustomerRetrievalListener listener) {
        String message = "No customer: payments are not available";
        listener.onError(402, message, new StripeError(message));
    }
}
