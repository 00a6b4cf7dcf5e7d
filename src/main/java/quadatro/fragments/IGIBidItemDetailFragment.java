package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.igotitinc.igilibraryv2.R;

/**
 * Detail screen of a bid item ("item_id"): its gallery and rows. Bids are not placed from here.
 */
public class IGIBidItemDetailFragment extends IGIBaseDetailViewFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentContainer = container;
        View rootView = inflater.inflate(R.layout.fragment_igi_item_detail, container, false);
        if (getArguments() != null) {
            itemID = getArguments().getString("item_id");
        }
        watchCountText = rootView.findViewById(R.id.text_item_views);
        if (itemID != null) {
            getItem(itemTypeCode());
        }
        return rootView;
    }

    /** The type code sent with the detail request, as the other detail screens do ("1" buy, "6" giveaway...). */
    String itemTypeCode() {
        return "2";
    }
}
