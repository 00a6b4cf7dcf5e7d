package com.belravel.common.android.integrations;

import com.belravel.common.android.util.AbstractYcUrlResolver;

/**
 * Feature URL resolver that a third party integration brings.
 */
public abstract class IntegrationYCUrlResolver extends AbstractYcUrlResolver {
}
