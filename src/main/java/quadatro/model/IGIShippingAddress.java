/*
 * Holds a postal address read from JSON and writes it back under the same six keys, so toJSON
 * output parses into an address with equal fields.
 */
package quadatro.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class IGIShippingAddress implements Serializable {
    public String name = "";
    public String street = "";
    public String city = "";
    public String state = "";
    public String zip = "";
    public String country = "";

    public IGIShippingAddress() {
    }

    public IGIShippingAddress(JSONObject address) {
        // optString without a fallback turns absent keys into empty strings.
        name = address.optString("name");
        street = address.optString("street");
        city = address.optString("city");
        state = address.optString("state");
        zip = address.optString("zip");
        country = address.optString("country");
    }

    public JSONObject toJSON() {
        JSONObject address = new JSONObject();
        try {
            address.put("name", name).put("street", street).put("city", city).put("state", state)
                    .put("zip", zip).put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return address;
    }

    @Override
    public String toString() {
        // Separators are always written, so a blank address prints three line breaks plus ", " and
        // a space.
        return name + "\n" + street + "\n" + city + ", " + state + " " + zip + "\n" + country;
    }
}
