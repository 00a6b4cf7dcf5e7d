/*
 * Builds one user request from its JSON, resolving the nested item through the shared manager, and
 * exposes its flags and charge breakdown through read-only accessors. The money fields default to
 * 0 when absent and are kept exactly as sent, with none computed from the others.
 */
package quadatro.model;

import org.json.JSONObject;

import java.io.Serializable;

/** A purchase, giveaway win or claim of the user, with its charges and shipment. */
public class IGIRequestItem implements Serializable {
    public String ID;
    public IGIItem eventItem;
    public boolean claimed;
    public boolean pickupFromVenue;
    String status;
    boolean available;
    String label;
    String shipmentStatus;
    String sizeOptionTitle;
    String shipmentAddress;
    double itemPrice;
    double discount;
    double shipmentCost;
    double taxAmount;
    double shipmentTaxAmount;
    double ccProcessingFee;
    double chargedAmount;

    public IGIRequestItem(JSONObject request) {
        ID = request.optString("id");
        JSONObject item = request.optJSONObject("item");
        // eventItem stays null when the request has no item object, so readers must check it.
        eventItem = item == null ? null : IGIManager.getInstance().itemFromJSON(item);
        claimed = request.optBoolean("claimed");
        pickupFromVenue = request.optBoolean("pickup_from_venue");
        status = request.optString("status");
        available = request.optBoolean("available");
        label = request.optString("label");
        shipmentStatus = request.optString("shipment_status", "");
        sizeOptionTitle = request.optString("size_option_title", "");
        // isNull is true for both a missing key and JSON null, and both give null; plain optString
        // would turn JSON null into the text "null".
        shipmentAddress = request.isNull("shipment_address") ? null : request.optString("shipment_address");
        itemPrice = request.optDouble("item_price", 0);
        discount = request.optDouble("discount", 0);
        shipmentCost = request.optDouble("shipment_cost", 0);
        taxAmount = request.optDouble("tax_amount", 0);
        shipmentTaxAmount = request.optDouble("shipment_tax_amount", 0);
        // chargedAmount is read as sent, not summed from price, discount, tax and fees.
        ccProcessingFee = request.optDouble("cc_processing_fee", 0);
        chargedAmount = request.optDouble("charged_amount", 0);
    }

    public boolean isPaymentFailed() {
        // Compares the request status itself, not a separate payment status field.
        return "payment_failed".equals(status);
    }

    /** The item is ready for the user (paid, not refunded). */
    public boolean isAvailable() {
        // Returns the server's flag as is; it is not derived from status.
        return available;
    }

    public String label() {
        return label;
    }

    public String shipmentStatus() {
        return shipmentStatus;
    }

    public String selectedSizeOptionTitle() {
        return sizeOptionTitle;
    }

    public String shipmentAddressString() {
        return shipmentAddress;
    }

    public double itemPrice() {
        return itemPrice;
    }

    public double discount() {
        return discount;
    }

    public double shipmentCost() {
        return shipmentCost;
    }

    public double taxAmount() {
        return taxAmount;
    }

    public double shipmentTaxAmount() {
        return shipmentTaxAmount;
    }

    public double ccProcessingFee() {
        return ccProcessingFee;
    }

    public double chargedAmount() {
        return chargedAmount;
    }
}
