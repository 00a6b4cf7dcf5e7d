/*
 * Builds a titleless confirmation dialog with title and message text, a segmented control shown or
 * hidden by showSegments, an OK button whose action the caller sets, and Cancel, which dismisses.
 * The three-argument constructor shows the segments.
 */
package quadatro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

/**
 * Confirmation dialog with a title, a message, an optional segmented control, OK and Cancel. The caller sets
 * okBtn's action; Cancel only closes.
 */
public class IGISwitchDialog extends Dialog {

    public SegmentedControl segmentedControl;
    public Button okBtn;

    public IGISwitchDialog(Context context, String title, String message) {
        this(context, title, message, true);
    }

    public IGISwitchDialog(Context context, String title, String message, boolean showSegments) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_igi_switch);
        ((TextView) findViewById(R.id.title_text_view)).setText(title);
        ((TextView) findViewById(R.id.message_text_view)).setText(message);
        segmentedControl = findViewById(R.id.segmented_control);
        // GONE rather than INVISIBLE, so a hidden control takes no room in the layout.
        segmentedControl.setVisibility(showSegments ? View.VISIBLE : View.GONE);
        // okBtn gets no listener here; until the caller sets one, tapping OK does nothing.
        okBtn = findViewById(R.id.ok_btn);
        findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());
    }
}
