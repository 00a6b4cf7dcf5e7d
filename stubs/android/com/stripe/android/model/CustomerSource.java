/* Stand-in for the Stripe Android SDK (billing, not rebuilt): the members the app calls, answering unpaid. */
package com.stripe.android.model;

/** A saved payment source: a Card or a Source. The stand-in's customers have none. */
public class CustomerSource {
    private Object source;

    public Object getStripePaymentSource() {
        return source;
    }

    public Card asCard() {
        return (Card) source;
    }

    public Source asSource() {
        return (Source) source;
    }
}
