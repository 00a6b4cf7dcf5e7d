package quadatro.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.igotitinc.igilibraryv2.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import quadatro.CommerceTestSupport;
import quadatro.activities.IGIMainActivity;

/** Opens the commerce main screen against the stand-ins and reads the item screens. */
public abstract class ItemScreenTestSupport extends CommerceTestSupport {
    protected IGIMainActivity activity;
    protected ActivityController<IGIMainActivity> controller;

    /** The main screen, opened with the item's push payload when id is given (its detail screen over the tabs). */
    protected IGIMainActivity launch(String type, String id) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), IGIMainActivity.class);
        if (id != null) intent.putExtra("igi_item_id", id).putExtra("igi_item_type", type);
        return activity = (controller = Robolectric.buildActivity(IGIMainActivity.class, intent)).setup().get();
    }

    /** The item's detail screen, once its item has loaded. */
    @SuppressWarnings("unchecked")
    protected <T extends IGIBaseDetailViewFragment> T open(String type, String id) throws InterruptedException {
        launch(type, id);
        await(() -> top() instanceof IGIBaseDetailViewFragment && ((IGIBaseDetailViewFragment) top()).refItem != null);
        return (T) top();
    }

    protected Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flFragment);
    }

    /** Fresh views of the info rows (fresh views carry the screen's button listeners). */
    protected static List<View> rows(IGIBaseDetailViewFragment detail) {
        ListView list = detail.infoView.findViewById(R.id.info_list_view);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < detail.infoView.infoAdapter.getCount(); i++) rows.add(detail.infoView.infoAdapter.getView(i, null, list));
        return rows;
    }

    protected static View row(IGIBaseDetailViewFragment detail, String title) {
        for (View row : rows(detail)) {
            TextView titleView = row.findViewById(R.id.title_text_view);
            if (titleView != null && title.equals(titleView.getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }

    protected static void tap(View row, int id) {
        row.findViewById(id).performClick();
    }

    protected static String subtitle(IGIBaseDetailViewFragment detail, String title) {
        return ((TextView) row(detail, title).findViewById(R.id.subtitle_text_view)).getText().toString();
    }

    /** Message of the latest alert (IGIUtils prompts, sign-in prompt). */
    protected static String prompt() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Text of the view id in the latest dialog (the confirmation prompt). */
    protected static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Title and message of the screen's result dialog, "" before it has one. */
    protected static String result(IGIBaseDetailViewFragment detail) {
        if (detail.itemInteractionDialog == null) return "";
        return ((TextView) detail.itemInteractionDialog.findViewById(R.id.title_text_view)).getText() + ": "
                + ((TextView) detail.itemInteractionDialog.findViewById(R.id.message_text_view)).getText();
    }

    protected static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
