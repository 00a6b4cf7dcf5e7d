package quadatro.model;

/** Set by the host app on IGIManager.analyticsListener to forward commerce events to its analytics. */
public interface IGIAnalyticsListener {
    void trackAddPayment(String userId);

    void trackPurchase(String itemID, String userId, String itemId, String title, String category, double price, int quantity, double revenue, String currency);

    void trackPromotion(String itemID, String userId, String itemId, String title, String category, double price, int quantity, double revenue, String currency);

    void trackItemSelection(String itemID, String title, String category, double value);
}
