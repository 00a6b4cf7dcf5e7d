package quadatro.fragments;

import quadatro.model.IGIManager;

/**
 * The "Live Bids" page: the bid items the user has bid on.
 */
public class IGIMyBidsListFragment extends IGIMyItemsListFragment {

    public IGIMyBidsListFragment(IGIFragmentActionCallback fragmentActionCallback) {
        super(fragmentActionCallback);
    }

    @Override
    void loadItems(IGIManagerCallback callback) {
        IGIManager.getInstance().getMyBids(callback);
    }
}
