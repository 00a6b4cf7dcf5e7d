/*
 * Shows a titleless dialog recommending one item. The constructor wires Close to dismiss; update()
 * loads the photo with Picasso, fills in the title and price, and hands the View button to the
 * caller's listener.
 */
package quadatro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;
import com.squareup.picasso.Picasso;

import quadatro.model.IGIRecommendedItem;

/**
 * Suggests another item: its photo, title and price, with View (the caller's action) and Close.
 */
public class IGIRecommendedItemDialog extends Dialog {

    public IGIRecommendedItemDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_igi_recommended_item);
        findViewById(R.id.close_btn).setOnClickListener(v -> dismiss());
    }

    public void update(IGIRecommendedItem item, View.OnClickListener onViewItem) {
        // A null or empty photo skips the load, so the image view keeps whatever it showed before.
        if (item.photo != null && !item.photo.isEmpty()) {
            Picasso.get().load(item.photo).into((ImageView) findViewById(R.id.photo_image_view));
        }
        ((TextView) findViewById(R.id.title_text_view)).setText(item.title);
        ((TextView) findViewById(R.id.price_text_view)).setText(String.format("$%.2f", item.price));
        // View does not dismiss by itself; onViewItem decides.
        findViewById(R.id.view_btn).setOnClickListener(onViewItem);
    }
}
