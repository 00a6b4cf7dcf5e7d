/*
 * Draws a round's progress as a horizontal bar. Callers set startDate and endDate, then start()
 * runs a step that sets progress from the elapsed share of the round and reposts itself every
 * stepInterval ms until the round ends; reset() stops the reposting and empties the bar.
 */
package quadatro.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.Date;

/**
 * Horizontal bar filling from startDate to endDate, refreshed every stepInterval ms while started.
 */
public class IGIRoundTimerBar extends ProgressBar {

    public Date startDate;
    public Date endDate;
    public long stepInterval = 1000;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            long total = endDate.getTime() - startDate.getTime();
            long elapsed = System.currentTimeMillis() - startDate.getTime();
            // With a max of 100, a 60 s round that is 15 s in gives 15000*100/60000 = 25; a time
            // past the end is clamped to max, and a round whose end is not after its start shows
            // full.
            setProgress(total <= 0 ? getMax() : (int) Math.max(0, Math.min(getMax(), elapsed * getMax() / total)));
            if (elapsed < total) {
                postDelayed(this, stepInterval);
            }
        }
    };

    public IGIRoundTimerBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public boolean isInitialized() {
        return startDate != null && endDate != null;
    }

    /**
     * run() reads both dates, so call start only once isInitialized() is true.
     */
    public void start() {
        removeCallbacks(step);
        setVisibility(VISIBLE);
        step.run();
    }

    public void reset() {
        removeCallbacks(step);
        setProgress(0);
    }
}
