/*
 * A fixed-price item sold from stock. Instead of a closing time it shows the units left, and it
 * never starts a countdown timer. Options such as sizes are read from item_options. A
 * "stock_updated" channel event refreshes quantity and sends a "BuyItemUpdated" broadcast with the
 * new count.
 */
package quadatro.model;

import android.content.Intent;

import com.igotitinc.igilibraryv2.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IGIBuyItem extends IGIItem {
    /** Units left in stock. */
    public int quantity;
    /** Units the user chose to buy. */
    public int buyQuantity = 1;
    public double price;
    public List<IGIItemOptions> itemOptions = new ArrayList<>();

    public IGIBuyItem() {
    }

    public IGIBuyItem(JSONObject item) {
        super(item);
        // A missing quantity reads as 0, which shows "Sold Out".
        quantity = item.optInt("quantity");
        price = item.optDouble("price", 0);
        JSONArray options = item.optJSONArray("item_options");
        // A missing item_options array leaves the option list empty.
        for (int i = 0; options != null && i < options.length(); i++) {
            itemOptions.add(new IGIItemOptions(options.optJSONObject(i)));
        }
        itemTypeIcon = R.drawable.igi_item_type_buy;
        infoTitle = "Buy It Now";
        infoMessage = "Buy this item at a fixed price while stock lasts.";
        bindEventListening();
    }

    @Override
    public String priceTitleString() {
        return "Price:";
    }

    @Override
    public String priceString() {
        // Passes the field to IGIItem's static formatter, so 9.5 gives "$9.50".
        return price(price);
    }

    @Override
    public String timeLeftTitleString() {
        return "Available:";
    }

    @Override
    public String timeLeftAsString() {
        return quantity > 0 ? quantity + " left" : "Sold Out";
    }

    @Override
    public boolean shouldStartTimer() {
        // A buy item has no closing time to count down.
        return false;
    }

    /** "stock_updated": {"data": {"quantity": n}} */
    @Override
    public Intent handleChannelEvent(String eventName, JSONObject data, String rawData) {
        if (!eventName.equals("stock_updated")) {
            return null;
        }
        // A payload without quantity keeps the current stock.
        quantity = object(data, "data").optInt("quantity", quantity);
        return new Intent("BuyItemUpdated").putExtra("buy_item_id", ID).putExtra("buy_item_quantity", quantity);
    }
}
