package quadatro.fragments;

import quadatro.model.IGIManager;

/**
 * The "Wishlist" page: the items the user has added to the wishlist.
 */
public class IGIWishListItemsFragment extends IGIMyItemsListFragment {

    public IGIWishListItemsFragment(IGIFragmentActionCallback fragmentActionCallback) {
        super(fragmentActionCallback);
    }

    @Override
    void loadItems(IGIManagerCallback callback) {
        IGIManager.getInstance().getWishListItems(callback);
    }
}
