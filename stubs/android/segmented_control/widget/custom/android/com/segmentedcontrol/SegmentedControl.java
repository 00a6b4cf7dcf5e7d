/*
 * Stand-in for the segmented-control widget library (segmented_control.widget.custom.android.com.segmentedcontrol),
 * which no registry serves. Only the members the app calls: a row of segments, one selected at a time; a tap or
 * setSelectedSegment selects, and the listeners hear the unselect of the old segment, then the select of the new one.
 */
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

public class SegmentedControl extends LinearLayout {

    private final List<SegmentViewHolder> segments = new ArrayList<>();
    private final List<OnSegmentSelectedListener> listeners = new ArrayList<>();
    private SegmentViewHolder selected;

    public SegmentedControl(Context context) {
        super(context);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The segments are plain text cells; there is no other adapter to choose. */
    public void useDefaultAdapter() {
        setOrientation(HORIZONTAL);
    }

    public void addSegments(String[] titles) {
        for (String title : titles) {
            TextView cell = new TextView(getContext());
            cell.setText(title);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(16, 16, 16, 16);
            final SegmentViewHolder holder = new SegmentViewHolder(cell, segments.size());
            cell.setOnClickListener(v -> select(holder));
            segments.add(holder);
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            paint(holder);
        }
    }

    public void setSelectedSegment(int column) {
        select(segments.get(column));
    }

    public void addOnSegmentSelectListener(OnSegmentSelectedListener listener) {
        listeners.add(listener);
    }

    private void select(SegmentViewHolder holder) {
        if (holder == selected) {
            for (OnSegmentSelectedListener l : listeners) l.onSegmentSelected(holder, true, true);
            return;
        }
        SegmentViewHolder old = selected;
        selected = holder;
        if (old != null) {
            old.setSelected(false);
            paint(old);
            for (OnSegmentSelectedListener l : listeners) l.onSegmentSelected(old, false, false);
        }
        holder.setSelected(true);
        paint(holder);
        for (OnSegmentSelectedListener l : listeners) l.onSegmentSelected(holder, true, false);
    }

    private void paint(SegmentViewHolder holder) {
        TextView cell = (TextView) holder.itemView;
        cell.setBackgroundColor(holder.isSelected() ? Color.parseColor("#288FD3") : Color.WHITE);
        cell.setTextColor(holder.isSelected() ? Color.WHITE : Color.parseColor("#288FD3"));
    }
}
