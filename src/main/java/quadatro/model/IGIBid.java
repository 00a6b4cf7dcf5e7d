/*
 * Holds one bid's id, price, bidder and status from the API JSON. Missing keys become empty
 * strings or 0, and isWon needs the exact status "won".
 */
package quadatro.model;

import org.json.JSONObject;

import java.io.Serializable;

public class IGIBid implements Serializable {
    public String ID;
    public double price;
    public String userId;
    public String status;

    public IGIBid(JSONObject bid) {
        ID = bid.optString("id");
        price = bid.optDouble("price", 0);
        userId = bid.optString("user_id", "");
        status = bid.optString("status", "");
    }

    public boolean isWon() {
        return "won".equals(status);
    }
}
