/*
 * The manager comes from ModernOnboardingManager's current value. onCreate shows the first page
 * not yet seen, or closes at once when the manager is absent or no such page exists. show() sets
 * the page field and redraws the one layout from that page and its style. showNext() reads page to
 * pick the next one. The field page is the only state shared between the two methods, and it must
 * be set before showNext runs.
 */
package com.belravel.nba.mobile.onboarding.modern;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.onboarding.modern.Button;
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.common.android.onboarding.modern.Orientation;
import com.belravel.common.android.onboarding.modern.Page;
import com.belravel.common.android.onboarding.modern.ProgressViewStyle;
import com.belravel.common.android.onboarding.modern.Style;
import com.belravel.nba.mobileapp.R;

import java.util.List;

/**
 * Shows the onboarding pages the user has not seen yet, one at a time, in the colours of each
 * page's style. A button moves to the page's next page (its nextPageId, else the following one);
 * skip ends onboarding. Every page shown, and every page on skip, is recorded as seen.
 */
public class ModernOnboardingActivity extends YinzActivity {

    /**
     * Null when ModernOnboardingManager has no value; onCreate then finishes before the skip
     * listener, which uses it, is set.
     */
    private ModernOnboardingManager manager;
    /**
     * The page on screen; set only by show(), and used by showNext for its nextPageId and
     * position.
     */
    private Page page;

    public static Intent createIntent(Context context) {
        return new Intent(context, ModernOnboardingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modern_onboarding_activity);
        manager = ModernOnboardingManager.getInstance().getValue();
        if (manager != null) {
            for (Page p : manager.getPages()) {
                if (!manager.wasShown(p)) {
                    show(p);
                    break;
                }
            }
        }
        // No manager or every page already seen: nothing to show, so the screen closes before any
        // listener is set.
        if (page == null) {
            finish();
            return;
        }
        // Skip marks every page, including pages not yet reached, so the screen will not show them
        // later.
        findViewById(R.id.onboarding_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Page p : manager.getPages()) {
                    manager.markShown(p);
                }
                finish();
            }
        });
    }

    private void show(Page p) {
        page = p;
        // A page counts as seen as soon as it is drawn, even if the app is closed while it is on
        // screen.
        manager.markShown(p);
        Style style = manager.getStyle(p.getStyle());
        List<Page> pages = manager.getPages();

        findViewById(R.id.onboarding_root).setBackgroundColor(Color.parseColor(style.getBackgroundColor()));

        TextView title = findViewById(R.id.onboarding_title);
        title.setText(p.getTitle());
        title.setTextColor(Color.parseColor(style.getTitleColor()));

        TextView description = findViewById(R.id.onboarding_description);
        // Plain text wins whenever it is non-empty. HTML is used only when the text is empty and
        // HTML exists. With text "Hi" and some HTML, "Hi" shows; with empty text and null HTML,
        // the empty text shows.
        description.setText(!TextUtils.isEmpty(p.getDescriptionText()) || p.getDescriptionHtml() == null
                ? p.getDescriptionText() : Html.fromHtml(p.getDescriptionHtml(), Html.FROM_HTML_MODE_COMPACT));
        description.setTextColor(Color.parseColor(style.getTextColor()));

        TextView progress = findViewById(R.id.onboarding_progress);
        // One dot per page of the whole list, not just the unseen ones. With three pages and the
        // second current, this shows ○●○.
        if (style.getProgressViewStyle() == ProgressViewStyle.DOTS) {
            StringBuilder dots = new StringBuilder();
            for (Page each : pages) {
                // The current page is found by identity, not by equals.
                dots.append(each == p ? '●' : '○');
            }
            progress.setText(dots);
            progress.setTextColor(Color.parseColor(style.getProgressColor()));
            progress.setBackgroundColor(Color.parseColor(style.getProgressViewBackgroundColor()));
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }

        LinearLayout buttons = findViewById(R.id.onboarding_buttons);
        // show() runs again for each page on the same layout, so the previous page's buttons must
        // go first.
        buttons.removeAllViews();
        // Any orientation other than HORIZONTAL, null included, stacks the buttons vertically.
        buttons.setOrientation(p.getButtonOrientation() == Orientation.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (p.getButtons() != null) {
            for (Button b : p.getButtons()) {
                android.widget.Button button = new android.widget.Button(this);
                button.setText(b.getTitle());
                button.setTextColor(Color.parseColor(style.getTextColor()));
                // Every button of a page does the same thing, and only its title is taken from the
                // page's Button.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showNext();
                    }
                });
                buttons.addView(button);
            }
        }

        TextView skip = findViewById(R.id.onboarding_skip);
        // The flag is a Boolean, and null counts as hidden.
        skip.setVisibility(Boolean.TRUE.equals(p.getShowSkip()) ? View.VISIBLE : View.GONE);
        skip.setText(TextUtils.isEmpty(p.getSkipText()) ? getString(R.string.onboarding_skip) : p.getSkipText());
        skip.setTextColor(Color.parseColor(style.getSkipTextColor()));
    }

    private void showNext() {
        List<Page> pages = manager.getPages();
        Page next = null;
        for (Page each : pages) {
            // If several pages share the id, the last match wins.
            if (each.getId() != null && each.getId().equals(page.getNextPageId())) {
                next = each;
            }
        }
        int index = pages.indexOf(page);
        // Position is used only when the page names no next page. With pages A, B, C: A naming "C"
        // goes to C; A naming none goes to B; A naming "X" finishes; C naming none finishes.
        if (next == null && page.getNextPageId() == null && index + 1 < pages.size()) {
            next = pages.get(index + 1);
        }
        if (next == null) {
            finish();
        } else {
            show(next);
        }
    }
}
