package com.belravel.nba.mobile.onboarding;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen of the larger program that this app only names; it shows its title.
 */
public class OnboardingActivity extends AppCompatActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, OnboardingActivity.class);
    }
}
