/*
 * A discount item whose price line shows the percent off instead of an amount.
 */
package quadatro.model;

import com.igotitinc.igilibraryv2.R;

import org.json.JSONObject;

import java.util.Locale;

public class IGIDiscountItem extends IGIItem {
    public double discountPercent;

    public IGIDiscountItem() {
    }

    public IGIDiscountItem(JSONObject item) {
        super(item);
        // A missing percent shows as "0% Off".
        discountPercent = item.optDouble("discount_percent", 0);
        itemTypeIcon = R.drawable.igi_item_type_discount;
        infoTitle = "Discount";
        infoMessage = "Claim this discount while the offer is open.";
        bindEventListening();
    }

    @Override
    public String priceTitleString() {
        return "Discount:";
    }

    @Override
    public String priceString() {
        // The percent is rounded to a whole number, so 33.3 gives "33% Off".
        return String.format(Locale.US, "%.0f%% Off", discountPercent);
    }
}
