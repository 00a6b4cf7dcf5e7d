/*
 * Parses a giveaway item on top of the base item, keeping its entry price, package offers and draw
 * result, and adapts the base item's price and countdown labels. readResult is shared by the
 * constructor and the "raffle_updated" channel event, so a live update overwrites status, winner
 * and payment status in place. While the status is "published", the countdown points at startAt
 * instead of the base item's timer.
 */
package quadatro.model;

import android.content.Intent;

import com.igotitinc.igilibraryv2.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

/** A giveaway: users buy entries (or join free) and a winner is drawn when it closes. */
public class IGIRaffleItem extends IGIItem {
    /** Price of one entry; 0 for a free giveaway. */
    public double price;
    /** Entries the user chose to get. */
    public int quantity = 1;
    /**
     * transient keeps these out of Java serialization, and hasOffers also accepts a null array.
     */
    public transient JSONObject selectedOffer;
    public transient JSONArray packageOptions = new JSONArray();
    public boolean shippingAndCCDisabled;
    public int joinedRafflesCount;
    public boolean referralCodeMandatory;
    public String winnerUserId = "";
    public Date startAt;
    String paymentStatus = "";

    public IGIRaffleItem() {
    }

    public IGIRaffleItem(JSONObject item) {
        super(item);
        // A missing price reads as 0, which priceString shows as "Free".
        price = item.optDouble("price", 0);
        JSONArray packages = item.optJSONArray("package_options");
        // The empty default array stays when the key is absent, so hasOffers returns false rather
        // than meeting null.
        if (packages != null) packageOptions = packages;
        shippingAndCCDisabled = item.optBoolean("shipping_and_cc_disabled");
        joinedRafflesCount = item.optInt("joined_raffles_count");
        referralCodeMandatory = item.optBoolean("referral_code_mandatory");
        // Status falls back to its current value, so a payload without "status" keeps whatever the
        // base constructor left.
        readResult(item);
        // timeLeft only uses this while published and non-null; otherwise the base countdown
        // applies.
        startAt = date(item, "starts_at");
        itemTypeIcon = R.drawable.igi_item_type_raffle;
        infoTitle = "Giveaway";
        infoMessage = "Get entries before the round ends; a winner is drawn from all entries.";
        bindEventListening();
    }

    private void readResult(JSONObject item) {
        status = item.optString("status", status);
        // Unlike status, these two reset to empty when absent, so an update without them clears
        // the previous result.
        winnerUserId = item.optString("winner_user_id", "");
        paymentStatus = item.optString("payment_status", "");
    }

    public boolean hasOffers() {
        return packageOptions != null && packageOptions.length() > 0;
    }

    /** Published but not yet open for entries. */
    public boolean isPublished() {
        return "published".equals(status);
    }

    /** The winner's payment was declined. */
    public boolean isPaymentFailed() {
        return "failed".equals(paymentStatus);
    }

    @Override
    public String priceTitleString() {
        return "Entry:";
    }

    @Override
    public String priceString() {
        // Exact zero test: 0.0 gives "Free", 2.5 goes to the base price formatter.
        return price == 0 ? "Free" : price(price);
    }

    @Override
    public String timeLeftTitleString() {
        return isPublished() ? "Starts In:" : super.timeLeftTitleString();
    }

    /** Before the round starts, the time until it starts. */
    @Override
    public long timeLeft() {
        // Example: published with startAt 90 s ahead gives 90000 ms; once startAt has passed but
        // the status is still published, the clamp gives 0.
        if (isPublished() && startAt != null) {
            return Math.max(0, startAt.getTime() - System.currentTimeMillis());
        }
        return super.timeLeft();
    }

    /**
     * "raffle_updated": {"data": {"item": {"status", "winner_user_id", "payment_status"}}};
     * "start_blinking": no data.
     */
    @Override
    public Intent handleChannelEvent(String eventName, JSONObject data, String rawData) {
        // Refreshes the result fields from data.item, and the intent carries this item's ID so
        // receivers can tell which giveaway changed.
        if (eventName.equals("raffle_updated")) {
            readResult(object(object(data, "data"), "item"));
            return new Intent("NewRafflePlaced").putExtra("raffle_item_id", ID);
        }
        if (eventName.equals("start_blinking")) {
            return new Intent("StartButtonBlinking").putExtra("item_id", ID);
        }
        return null;
    }
}
