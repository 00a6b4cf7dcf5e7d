package com.belravel.common.android.onboarding.interfaces;

/**
 * An application that has an onboarding config; null while it has none yet.
 */
public interface ProvideOnboardingConfig {

    OnboardingConfig provideInstance();
}
