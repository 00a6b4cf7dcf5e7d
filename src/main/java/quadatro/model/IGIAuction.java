/*
 * Reads one auction's id, price, leading bidder and status from the commerce API's JSON; missing
 * keys give empty strings or 0.
 */
package quadatro.model;

import org.json.JSONObject;

import java.io.Serializable;

public class IGIAuction implements Serializable {
    public String ID;
    public double price;
    public String userId;
    public String status;
    /** The auction has a leading bidder and it is someone else. */
    public boolean isCurrentUserLoser;

    public IGIAuction(JSONObject auction) {
        ID = auction.optString("id");
        price = auction.optDouble("price", 0);
        userId = auction.optString("user_id", "");
        status = auction.optString("status", "");
        // Worked out once, when the JSON is read, so a later sign-in does not change it. With no
        // signed-in user currentUserId is null, so any non-empty leader makes this true.
        isCurrentUserLoser = !userId.isEmpty() && !userId.equals(IGIManager.getInstance().currentUserId());
    }

    public boolean isWon() {
        return "won".equals(status);
    }
}
