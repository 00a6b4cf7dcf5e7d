/*
 * Binds a list of event objects to RecyclerView rows. onCreateViewHolder inflates the
 * event_view_revised layout into an IGIEventsViewHolder, and onBindViewHolder fills it from the
 * event at that position: Picasso loads the photo's large URL into the image view, and the title
 * and venue name go into the two text views.
 */
package quadatro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;
import com.squareup.picasso.Picasso;

import quadatro.model.IGIEventObject;
import quadatro.support.IGIEventsViewHolder;

import java.util.List;

public class IGIEventsListViewAdapter extends RecyclerView.Adapter<IGIEventsViewHolder> {
    private List<IGIEventObject> eventViewItemList;
    private Context mContext;

    public IGIEventsListViewAdapter(Context context, List<IGIEventObject> eventViewItemList) {
        this.eventViewItemList = eventViewItemList;
        this.mContext = context;
    }

    @Override
    public IGIEventsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_view_revised, parent, false);
        IGIEventsViewHolder rcv = new IGIEventsViewHolder(view);
        return rcv;
    }

    @Override
    public void onBindViewHolder(IGIEventsViewHolder holder, int position) {
        IGIEventObject eventViewItem = this.eventViewItemList.get(position);

        Picasso.get()
                .load(eventViewItem.photo.largeUrl)
                .into(holder.eventImageView);
        holder.titleTV.setText(eventViewItem.title);
        holder.locationTV.setText(eventViewItem.venue.name);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return (this.eventViewItemList != null ? this.eventViewItemList.size() : 0);
    }
}
