/*
 * A bid item: the bid read from current_bid sets the displayed price, and the next bid the user
 * may place is that bid plus bidIncrement. A "new_bid" channel event replaces the bid and may
 * update the item's status. It then sends a "NewBidPlaced" broadcast with the item id and raw
 * payload.
 */
package quadatro.model;

import android.content.Intent;

import com.igotitinc.igilibraryv2.R;

import org.json.JSONObject;

public class IGIBidItem extends IGIItem {

    public enum IGI_AUCTION_TYPE {
        IGI_AUCTION_TYPE_STANDARD,
        IGI_AUCTION_TYPE_SEALED_BID
    }

    public IGIBid currentBid;
    /**
     * Any auction_type other than "sealed_bid", including none, stays standard; here the type only
     * changes the price title.
     */
    public IGI_AUCTION_TYPE auctionType = IGI_AUCTION_TYPE.IGI_AUCTION_TYPE_STANDARD;
    public double bidIncrement;

    public IGIBidItem() {
    }

    public IGIBidItem(JSONObject item) {
        super(item);
        currentBid = new IGIBid(object(item, "current_bid"));
        if ("sealed_bid".equals(item.optString("auction_type"))) {
            auctionType = IGI_AUCTION_TYPE.IGI_AUCTION_TYPE_SEALED_BID;
        }
        // Without bid_increment the step is 1.
        bidIncrement = item.optDouble("bid_increment", 1);
        itemTypeIcon = R.drawable.igi_item_type_bid;
        infoTitle = "Bid Item";
        infoMessage = "Place the highest bid before the time runs out to win this item.";
        bindEventListening();
    }

    public boolean isCurrentUserHighestBidder() {
        // False while no one has bid, since the bid's user id is then empty.
        return currentBid.userId.length() > 0 && currentBid.userId.equals(IGIManager.getInstance().currentUserId());
    }

    public String myBidString() {
        // A current bid of 25 with an increment of 1 gives "$26.00".
        return price(currentBid.price + bidIncrement);
    }

    public double currentBidAmount() {
        return currentBid.price;
    }

    @Override
    public String priceTitleString() {
        return auctionType == IGI_AUCTION_TYPE.IGI_AUCTION_TYPE_SEALED_BID ? "Minimum Bid:" : "Current Bid:";
    }

    @Override
    public String priceString() {
        return price(currentBid.price);
    }

    /** "new_bid": {"data": {"bid": {...}, "item_status": "..."}} */
    @Override
    public Intent handleChannelEvent(String eventName, JSONObject data, String rawData) {
        if (!eventName.equals("new_bid")) {
            return null;
        }
        JSONObject eventData = object(data, "data");
        currentBid = new IGIBid(object(eventData, "bid"));
        // Without item_status the item keeps its present status.
        status = eventData.optString("item_status", status);
        return new Intent("NewBidPlaced").putExtra("bid_item_id", ID).putExtra("bid_current_bid", rawData);
    }
}
