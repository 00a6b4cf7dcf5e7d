/*
 * Shows a dialog with the given title and message whose single OK button only dismisses it.
 */
package quadatro.support;

import android.app.AlertDialog;
import android.content.Context;

public class IGIUtils {

    public static void showPromptForTitleAndMessage(String title, String message, Context ctx) {
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
