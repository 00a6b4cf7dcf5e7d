/*
 * Shows an alert dialog with a title, a message and an OK button that just closes it.
 */
package com.belravel.common.android.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain message dialog with one OK button.
 */
public class Popup {

    /**
     * Needs an activity context, since the dialog is shown at once.
     */
    public static void popup(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
