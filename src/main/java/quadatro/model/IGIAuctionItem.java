/*
 * An auction item whose displayed price is its current auction's price. The auction comes from
 * current_auction when the item is read. Each "new_auction" channel event replaces it and then
 * sends a "NewAuctionCreated" broadcast carrying the item id and the raw payload.
 */
package quadatro.model;

import android.content.Intent;

import com.igotitinc.igilibraryv2.R;

import org.json.JSONObject;

public class IGIAuctionItem extends IGIItem {
    public IGIAuction currentAuction;

    public IGIAuctionItem() {
    }

    public IGIAuctionItem(JSONObject item) {
        super(item);
        // object gives an empty JSON when the key is missing, so currentAuction is never null here
        // and its price then reads 0.
        currentAuction = new IGIAuction(object(item, "current_auction"));
        itemTypeIcon = R.drawable.igi_item_type_auction;
        infoTitle = "Auction";
        infoMessage = "The price rises with every bid; the leading bidder when the auction closes wins.";
        bindEventListening();
    }

    @Override
    public String priceTitleString() {
        return "Current Price:";
    }

    @Override
    public String priceString() {
        return price(currentAuction.price);
    }

    /** "new_auction": {"data": {"auction": {...}}} */
    @Override
    public Intent handleChannelEvent(String eventName, JSONObject data, String rawData) {
        if (!eventName.equals("new_auction")) {
            return null;
        }
        // A payload without the nested keys yields an auction with price 0 and an empty leader.
        currentAuction = new IGIAuction(object(object(data, "data"), "auction"));
        return new Intent("NewAuctionCreated").putExtra("auction_item_id", ID).putExtra("auction_current_auction", rawData);
    }
}
