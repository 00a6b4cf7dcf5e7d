package quadatro.fragments;

/**
 * Detail screen of an auction item ("item_id"): its gallery and rows, as for a bid item.
 */
public class IGIAuctionItemDetailFragment extends IGIBidItemDetailFragment {

    @Override
    String itemTypeCode() {
        return "3";
    }
}
