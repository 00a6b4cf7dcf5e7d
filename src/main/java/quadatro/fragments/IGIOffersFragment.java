package quadatro.fragments;

import quadatro.model.IGIManager;

/**
 * The "Offers" page: the items the user has offered for sale.
 */
public class IGIOffersFragment extends IGIMyItemsListFragment {

    public IGIOffersFragment(IGIFragmentActionCallback fragmentActionCallback) {
        super(fragmentActionCallback);
    }

    @Override
    void loadItems(IGIManagerCallback callback) {
        IGIManager.getInstance().getOffers(callback);
    }
}
