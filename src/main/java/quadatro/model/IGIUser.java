package quadatro.model;

import org.json.JSONObject;

/** The signed-in user, as the commerce API describes them. */
public class IGIUser {
    public String ID;
    public String firstName;
    public String lastName;
    public String email;
    public String accessToken;
    public long loyaltyPoints;
    /** The payment source saved for the user; null while they have no card. */
    public String defaultSource;
    public IGIShippingAddress shippingAddress;

    public IGIUser(JSONObject user) {
        ID = user.optString("id");
        firstName = user.optString("first_name");
        lastName = user.optString("last_name");
        email = user.optString("email");
        loyaltyPoints = user.optLong("loyalty_points", 0);
        defaultSource = user.isNull("default_source") ? null : user.optString("default_source");
        JSONObject address = user.optJSONObject("shipping_address");
        shippingAddress = address == null ? null : new IGIShippingAddress(address);
    }

    public long totalLoyaltyPoints() {
        return loyaltyPoints;
    }
}
