/*
 * Shows a "Current Activity" screen with three tabs: live bids, wishlist and offers. The tabs are
 * pages in a ViewPager whose fragments live in the child fragment manager. All three pages share
 * one action callback. Given an item, the callback opens that item's detail screen on top of this
 * fragment's container. Given anything else, it goes back one step and reloads the adapter's
 * fragment. The detail screen is picked by matching the item's type string against string
 * resources and is built by IGIManager.
 */
package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.igotitinc.igilibraryv2.R;

import quadatro.adapters.MyItemsViewPagerAdapter;
import quadatro.model.IGIAuctionItem;
import quadatro.model.IGIBidItem;
import quadatro.model.IGIBuyItem;
import quadatro.model.IGIDiscountItem;
import quadatro.model.IGIItem;
import quadatro.model.IGIManager;
import quadatro.model.IGIRaffleItem;

public class IGICurrentActivityFragment extends IGIBaseFragment {

    MyItemsViewPagerAdapter adapter;

    /**
     * One shared instance is passed to every tab page, so they all navigate the same way.
     */
    IGIFragmentActionCallback fragmentActionCallback = new IGIFragmentActionCallback() {
        @Override
        public void clickAction(Object obj, String action) {
            // Item clicks open a detail screen, using only the item's ID and type.
            if (obj instanceof IGIItem) {
                IGIItem item = (IGIItem) obj;
                showItemDetailFor(item.ID, item.itemType);
            } else {
                // Pops this activity's back stack when it has entries. Otherwise it falls back to
                // the activity's own back handling, and then reloads the items of the fragment
                // returned by the adapter.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                } else {
                    getActivity().onBackPressed();
                }
                adapter.getFragment().reloadItems();
            }
        }
    };

    public static IGICurrentActivityFragment newInstance(String param1, String param2) {
        IGICurrentActivityFragment fragment = new IGICurrentActivityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is stored in the base-class field before it is shown in the action bar.
        title = "Current Activity";
        setActionBarTitle(title);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        // Uses the child fragment manager, so the tab pages belong to this fragment rather than to
        // the activity.
        adapter = new MyItemsViewPagerAdapter(getChildFragmentManager());

        // Tabs appear in the order they are added: Live Bids, Wishlist, Offers.
        IGIMyBidsListFragment fragment1 = new IGIMyBidsListFragment(fragmentActionCallback);
        adapter.addFrag(fragment1, "Live Bids");
        IGIWishListItemsFragment fragment2 = new IGIWishListItemsFragment(fragmentActionCallback);
        adapter.addFrag(fragment2, "Wishlist");
        IGIOffersFragment fragment3 = new IGIOffersFragment(fragmentActionCallback);
        adapter.addFrag(fragment3, "Offers");

        viewPager.setAdapter(adapter);

        // When IGIManager reports that a login is needed, a login/sign-up prompt is shown after
        // the tabs are built.
        if (IGIManager.getInstance().needsLogin()) {
            showLoginSignUpPrompt(new IGISignUpFragment.IGISignUpCallback() {
                @Override
                public void onFinished(boolean loginSuccess) {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentContainer = container;
        // The container is saved above so that showItemDetailFor can add detail screens into it.
        return inflater.inflate(R.layout.fragment_igi_current_activity, container, false);
    }

    private void showItemDetailFor(String itemID, String type) {
        // construct the Fragment
        IGIBaseDetailViewFragment targetFragment = null;
        // Each branch builds a bare item of the matching class with only ID and itemType set.
        // IGIManager turns that item into the detail fragment for its type.
        if (type.equals(getContext().getString(R.string.ItemTypeBidOnly))) {
            IGIBidItem bidItem = new IGIBidItem();
            bidItem.ID = itemID;
            bidItem.itemType = type;
            targetFragment = IGIManager.getInstance().getBidItemDetailFragmentForItem(bidItem);
        } else if (type.equals(getContext().getString(R.string.ItemTypeBuyOnly))) {
            IGIBuyItem buyItem = new IGIBuyItem();
            buyItem.ID = itemID;
            buyItem.itemType = type;
            targetFragment = IGIManager.getInstance().getBuyItemDetailFragmentForItem(buyItem);
        } else if (type.equals(getContext().getString(R.string.ItemTypeAuction))) {
            IGIAuctionItem auctionItem = new IGIAuctionItem();
            auctionItem.ID = itemID;
            auctionItem.itemType = type;
            targetFragment = IGIManager.getInstance().getAuctionItemDetailFragmentForItem(auctionItem);
        } else if (type.equals(getContext().getString(R.string.ItemTypeRaffle))) {
            IGIRaffleItem raffleItem = new IGIRaffleItem();
            raffleItem.ID = itemID;
            raffleItem.itemType = type;
            targetFragment = IGIManager.getInstance().getRaffleItemDetailFragmentForItem(raffleItem);
        } else if (type.equals(getContext().getString(R.string.ItemTypeDiscount))) {
            IGIDiscountItem discountItem = new IGIDiscountItem();
            discountItem.ID = itemID;
            discountItem.itemType = type;
            targetFragment = IGIManager.getInstance().getDiscountItemDetailFragmentForItem(discountItem);
        }


        // Insert the fragment on top of the current container
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The detail screen is added rather than replacing this one, so going back under the
        // "DetailFragment" entry shows this screen again.
        fragmentTransaction.add(fragmentContainer.getId(), targetFragment);
        // add to back stack so that back button will remove the fragment.
        fragmentTransaction.addToBackStack("DetailFragment");
        fragmentTransaction.commit();
    }
}
