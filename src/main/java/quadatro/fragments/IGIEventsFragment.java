/*
 * Shows the events tab. The RecyclerView is bound to the events list at once, while it is still
 * empty; when IGIManager's getEvents answers, the list is refilled in place, or an error prompt is
 * shown. Taps are wired per attached row and open an IGIItemsExploreFragment for that event, added
 * over this screen in the same container with a back stack entry.
 */
package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;

import quadatro.adapters.IGIEventsListViewAdapter;
import quadatro.model.IGIEventObject;
import quadatro.model.IGIManager;
import quadatro.support.IGIUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The events tab: the events from the API; a tap opens the event's items over this list.
 */
public class IGIEventsFragment extends IGIBaseFragment {

    /**
     * This is the single list the adapter holds. It is cleared and refilled rather than replaced,
     * so the adapter keeps seeing it.
     */
    private ArrayList<IGIEventObject> events = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentContainer = container;
        title = "Events";
        final RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_igi_events, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new IGIEventsListViewAdapter(getContext(), events));
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // The listener is set each time a row attaches, since rows are recycled. The
                // position is looked up at tap time, so a reused view opens the event it now
                // shows.
                view.setOnClickListener(v -> showItemsFor(events.get(recyclerView.getChildAdapterPosition(v))));
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });

        IGIManager.getInstance().getEvents(new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors) {
                if (errors == null) {
                    // The field outlives a recreated view, so clearing first keeps a second load
                    // from doubling the events.
                    events.clear();
                    events.addAll((ArrayList<IGIEventObject>) response);
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    IGIUtils.showPromptForTitleAndMessage("Error", IGIManager.getInstance().getErrorMessage(errors), getActivity());
                }
            }
        });
        return recyclerView;
    }

    private void showItemsFor(IGIEventObject event) {
        IGIItemsExploreFragment fragment = new IGIItemsExploreFragment();
        Bundle args = new Bundle();
        args.putString("EVENT_ID", event.ID);
        args.putString("CHANNEL_NAME", event.channelName);
        args.putString("EVENT_NAME", event.title);
        fragment.setArguments(args);

        // Using add rather than replace keeps this list alive under the items screen, and back
        // returns to it.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(fragmentContainer.getId(), fragment)
                .addToBackStack("IGIItemsExploreFragment")
                .commit();
    }
}
