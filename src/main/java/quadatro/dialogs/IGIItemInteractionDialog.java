/*
 * Shows a titleless result dialog whose background is red for type ALERT and green for any other
 * type. update() fills the title and message, and getBtn dismisses the dialog until a caller
 * replaces its click listener.
 */
package quadatro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;

/**
 * A result dialog: green for a confirmation, red for an alert. getBtn closes it unless the caller sets its own
 * action.
 */
public class IGIItemInteractionDialog extends Dialog {

    public static final int ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION = 0;
    public static final int ITEM_INTERACTION_DIALOG_TYPE_ALERT = 1;

    public Button getBtn;
    private TextView titleTextView;
    private TextView messageTextView;

    public IGIItemInteractionDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_igi_item_interaction);
        // Any type value other than ALERT gets the green background, not only CONFIRMATION.
        findViewById(R.id.dialog_layout).setBackgroundColor(type == ITEM_INTERACTION_DIALOG_TYPE_ALERT
                ? Color.parseColor("#C62828") : Color.parseColor("#2E7D32"));
        titleTextView = findViewById(R.id.title_text_view);
        messageTextView = findViewById(R.id.message_text_view);
        getBtn = findViewById(R.id.get_btn);
        // A caller's setOnClickListener on getBtn replaces this dismiss, so that action must close
        // the dialog itself if needed.
        getBtn.setOnClickListener(v -> dismiss());
    }

    public void update(String title, String message) {
        titleTextView.setText(title);
        messageTextView.setText(message);
    }
}
