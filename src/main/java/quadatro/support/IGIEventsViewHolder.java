/*
 * Looks up the row's three views once, when the holder is created, so binding code can set them on
 * each scroll without searching again.
 */
package quadatro.support;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;

/**
 * One row of the events list (event_view_revised): the event's image, title and venue.
 */
public class IGIEventsViewHolder extends RecyclerView.ViewHolder {
    public ImageView eventImageView;
    public TextView titleTV;
    public TextView locationTV;

    /**
     * findViewById yields null for an id the layout lacks, so the row layout must define all
     * three.
     */
    public IGIEventsViewHolder(View itemView) {
        super(itemView);
        eventImageView = itemView.findViewById(R.id.event_image_view);
        titleTV = itemView.findViewById(R.id.event_title_text_view);
        locationTV = itemView.findViewById(R.id.event_location_text_view);
    }
}
