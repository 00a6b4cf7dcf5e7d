package quadatro.fragments;

import quadatro.model.IGIManager;

/**
 * "Marketplace Offerings": the items that users offer for sale, at their offer price.
 */
public class IGIMarketplaceFragment extends IGIMyItemsListFragment {

    public IGIMarketplaceFragment() {
        // The rows only show the offerings; a tap does nothing.
        super((obj, action) -> { });
        title = "Marketplace Offerings";
    }

    @Override
    void loadItems(IGIManagerCallback callback) {
        IGIManager.getInstance().getMarketplaceItems(callback);
    }
}
