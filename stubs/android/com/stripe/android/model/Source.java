/* Stand-in for the Stripe Android SDK (billing, not rebuilt): the members the app calls, answering unpaid. */
package com.stripe.android.model;

public class Source {
    private String type;
    private Object sourceTypeModel;

    public String getType() {
        return type;
    }

    public Object getSourceTypeModel() {
        return sourceTypeModel;
    }
}
