/*
 * Builds the "More" menu screen: a list whose rows depend on feature flags read from the
 * IGIManager singleton, each row opening another screen when tapped. onViewCreated fills the
 * shared items list, hands that same list to EntryAdapter for drawing, and uses it again in the
 * click listener, so a row's list position always maps to the MoreItem behind it. Native screens
 * are added as fragments, and web-backed rows go through loadWebUrl, which shows them in an
 * IGIWebViewFragment. Every new screen is added on top of this one in the same container and
 * pushed to the back stack, so Back returns to the menu.
 */
package quadatro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIManager;

import java.util.ArrayList;

public class IGIMoreFragment extends IGIBaseFragment {

    /**
     * Identifies what each row does; the click listener switches on this value instead of on the
     * row's title or position.
     */
    public enum MORE_ITEMS {
        MY_MISSIONS,
        AVAILABLE_MISSIONS,
        COMPLETED_REDEMPTIONS,
        MY_TRADABLE_PORTFOLIO,
        MARKETPLACE_OFFERINGS,
        MARKETPLACE_ANALYTICS,
        METABILIA_ACTION_POINTS,
        LEADERBOARD,
        REDEEM_METABILIA_ACTION_POINTS
    }

    /**
     * One menu row: the action type, the text shown, and a flag set per row when the row is built.
     */
    private class MoreItem {
        MORE_ITEMS type;
        public String title;
        public boolean showAccessoryIcon;
        public MoreItem(MORE_ITEMS type, String title, boolean showAccessoryIcon) {
            this.type = type;
            this.title = title;
            this.showAccessoryIcon = showAccessoryIcon;
        }
    }

    private ListView listView;
    /**
     * The same list object is passed to EntryAdapter, so the adapter and the click listener always
     * see the same rows in the same order.
     */
    ArrayList<MoreItem> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup fragmentContainer,
                             @Nullable Bundle savedInstanceState) {
        // Kept so the click handlers and loadWebUrl can add new fragments into this same container
        // by its id.
        this.fragmentContainer = fragmentContainer;
        View rootView = inflater.inflate(R.layout.fragment_igi_more, fragmentContainer, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.list_view);

        title = "More";
        setActionBarTitle(title);

        // The list outlives the view, and onViewCreated runs again each time the view is rebuilt
        // (for example after coming back from the back stack), so without clearing, every row
        // would appear twice.
        items.clear();
        // Rows are added in a fixed order and only when their flag is on; for example, with every
        // flag off the menu has just two rows, the points row and the redeem row.
        if(IGIManager.getInstance().showMissions) {
            items.add(new MoreItem(MORE_ITEMS.MY_MISSIONS, "My Missions", true));
            items.add(new MoreItem(MORE_ITEMS.AVAILABLE_MISSIONS, "Available Missions", true));
            items.add(new MoreItem(MORE_ITEMS.COMPLETED_REDEMPTIONS, "Completed Redemptions", true));
        }
        if(IGIManager.getInstance().showMyPortfolio) {
            items.add(new MoreItem(MORE_ITEMS.MY_TRADABLE_PORTFOLIO, "My Tradable Portfolio", true));
        }
        if(IGIManager.getInstance().showMarketPlace) {
            items.add(new MoreItem(MORE_ITEMS.MARKETPLACE_OFFERINGS, "Marketplace Offerings", true));
            items.add(new MoreItem(MORE_ITEMS.MARKETPLACE_ANALYTICS, "Marketplace Analytics", true));
        }
        // Always present and built with showAccessoryIcon false; its accessory text shows the
        // user's point total instead of a navigation marker.
        items.add(new MoreItem(MORE_ITEMS.METABILIA_ACTION_POINTS, "Metabilia Action Points", false));
        if(IGIManager.getInstance().showLeaderboard) {
            items.add(new MoreItem(MORE_ITEMS.LEADERBOARD, "Leaderboard", true));
        }
        items.add(new MoreItem(MORE_ITEMS.REDEEM_METABILIA_ACTION_POINTS, "Redeem Metabilia Action Points", true));

        EntryAdapter adapter = new EntryAdapter(getActivity(), items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes the shared items list, which the adapter draws in the same
                // order.
                MoreItem item = items.get(position);
                switch (item.type) {
                    // Native screens are added on top of this fragment rather than replacing it,
                    // and each is put on the back stack under its class name so Back pops it off.
                    case MY_TRADABLE_PORTFOLIO: {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(fragmentContainer.getId(), new IGIDigitalPortfolioFragment());
                        ft.addToBackStack("IGIDigitalPortfolioFragment");
                        ft.commit();
                    }
                    break;
                    case MARKETPLACE_OFFERINGS: {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(fragmentContainer.getId(), new IGIMarketplaceFragment());
                        ft.addToBackStack("IGIMarketplaceFragment");
                        ft.commit();
                    }
                    break;
                    case MARKETPLACE_ANALYTICS: {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(fragmentContainer.getId(), new IGIRecentTransactionsFragment());
                        ft.addToBackStack("IGIRecentTransactionsFragment");
                        ft.commit();
                    }
                    break;
                    // Web-backed rows pass a fixed address and the row's own title to loadWebUrl.
                    case LEADERBOARD: {
                        loadWebUrl("https://rewards.example/leaderboard", item.title);
                    }
                    break;
                    case REDEEM_METABILIA_ACTION_POINTS: {
                        loadWebUrl("https://rewards.example/redeem_points", item.title);
                    }
                    break;
                    case MY_MISSIONS: {
                        loadWebUrl("https://rewards.example/platforms/igi/redemeptions", item.title);
                    }
                    break;
                    case AVAILABLE_MISSIONS: {
                        loadWebUrl("https://rewards.example/platforms/igi/events/222", item.title);
                    }
                    break;
                    case COMPLETED_REDEMPTIONS: {
                        loadWebUrl("https://rewards.example/platforms/igi/redemeptions", item.title);
                    }
                    break;
                    // Tapping this row does nothing; the row only displays the point total.
                    case METABILIA_ACTION_POINTS: {

                    }
                    break;
                }
            }
        });
    }

    /**
     * Passes the address and title to IGIWebViewFragment as arguments under the keys "url" and
     * "title", then adds it over this screen on the back stack, the same way the native rows do.
     */
    public void loadWebUrl(String url, String title){
        IGIWebViewFragment fragment = new IGIWebViewFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(fragmentContainer.getId(), fragment);
        ft.addToBackStack("IGIWebViewFragment");
        ft.commit();
    }

    /**
     * Draws each MoreItem as a title plus accessory text, reusing row views through a ViewHolder
     * stored in the view's tag.
     */
    private class EntryAdapter extends ArrayAdapter<MoreItem> {

        private Context context;
        private LayoutInflater vi;
        private ArrayList<MoreItem> items;

        public EntryAdapter(Context context, ArrayList<MoreItem> items) {
            // Resource id 0 is passed because getView inflates its own layout and never uses
            // ArrayAdapter's default view.
            super(context, 0, items);
            this.context = context;
            this.items = items;
            vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            MoreItem item = items.get(position);

            ViewHolder viewHolder;
            // A new row view is inflated only when the ListView has none to recycle; a recycled
            // view already carries its ViewHolder in its tag.
            if (convertView == null) {
                convertView = vi.inflate(R.layout.igi_more_list_item, parent, false);

                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleTextView.setText(item.title);

            // Recycled views are fully reset here, because both branches overwrite the accessory
            // text. The points row shows 0 while login is needed, so currentUser is not read; a
            // logged-in user with 250 points sees "250".
            if(item.type == MORE_ITEMS.METABILIA_ACTION_POINTS) {
                viewHolder.accessoryTextView.setText(String.format("%d",
                        IGIManager.getInstance().needsLogin()?0:
                        IGIManager.getInstance().currentUser.totalLoyaltyPoints()));
            }
            else {
                // Every other row shows the literal text "navigateright" in its accessory view.
                viewHolder.accessoryTextView.setText("navigateright");
            }

            return convertView;
        }

        /**
         * Caches the two TextView lookups so they run once per inflated view and not on every
         * bind.
         */
        private class ViewHolder {
            TextView titleTextView;
            TextView accessoryTextView;

            ViewHolder(View view) {
                titleTextView = view.findViewById(R.id.title_text_view);
                accessoryTextView = view.findViewById(R.id.accessory_text_view);
            }
        }

    }
}
