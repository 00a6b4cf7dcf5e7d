/*
 * On first creation onCreate shows EnterPinFragment. That fragment reports back through
 * onStepCompleted, which returns the entered PIN as the result and closes the screen.
 */
package com.belravel.nba.mobile.accounts;

import android.content.Intent;
import android.os.Bundle;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.nba.mobile.accounts.data.ForgotPasswordData;

/**
 * Password recovery: the user enters the recovery PIN, which goes back to the caller as the
 * activity's result (EXTRA_PIN).
 */
public class YCForgotPasswordActivity extends YinzActivity {

    /**
     * The key under which the caller reads the PIN from the result Intent.
     */
    public static final String EXTRA_PIN = "recovery_pin";

    public enum RecoveryState {
        ENTER_RECOVERY_PIN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, EnterPinFragment.newInstance(null))
                    .commit();
        }
    }

    /**
     * state is not read, so any completed step ends the screen.
     */
    public void onStepCompleted(RecoveryState state, ForgotPasswordData data) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PIN, data.getUserPinEntry()));
        finish();
    }
}
