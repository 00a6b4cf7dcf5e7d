package quadatro.fragments;

import quadatro.model.IGIManager;

/**
 * "My Tradable Portfolio": the tradable items the user owns, listed and opened like the history.
 */
public class IGIDigitalPortfolioFragment extends IGIAccountHistoryFragment {

    public IGIDigitalPortfolioFragment() {
        title = "My Tradable Portfolio";
    }

    @Override
    void loadItems(IGIManagerCallback callback) {
        IGIManager.getInstance().getTradableItems(callback);
    }
}
