/* Stand-in (see SegmentedControl): one segment cell, its column and whether it is selected. */
package segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column;

import android.view.View;

public class SegmentViewHolder {
    public final View itemView;
    private final int column;
    private boolean selected;

    public SegmentViewHolder(View itemView, int column) {
        this.itemView = itemView;
        this.column = column;
    }

    public int getColumn() {
        return column;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
