/*
 * Holds the fields common to every item type, read from the API JSON with empty, false or zero
 * defaults. The price line and channel events are left to the subclasses. The subclasses shown
 * here call super, read their own fields and only then call bindEventListening, so the item is
 * complete before it is registered for events. The time helpers turn closesAt into a countdown
 * string, and the static helpers format prices, parse the API's times and stand in for missing
 * nested objects.
 */
package quadatro.model;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import quadatro.support.IGIPusherManager;

/**
 * An item of an event, read from the commerce API's item JSON. Items read from JSON listen on
 * their own Pusher channel (channel_name): IGIPusherManager hands each event to
 * handleChannelEvent, which updates the item and names the local broadcast the screens listen for.
 */
public abstract class IGIItem implements Serializable {
    public String ID;
    public String itemType;
    public String itemId;
    public String digitalItemId;
    public String title = "";
    public String description = "";
    public String category = "";
    public String status = "";
    public boolean isFeatured;
    /**
     * Stays at epoch 0 when closes_at is missing or unreadable, which makes timeLeft 0 and the
     * item show "Ended".
     */
    public Date closesAt = new Date(0);
    public List<IGIPhoto> photos = new ArrayList<>();
    public List<IGIVideo> videos = new ArrayList<>();
    public IGIPhoto photoMatchingImage;
    public IGIPhoto authenticityCertificate;
    public String thumbnailUrl = "";
    public String previewAssetUrl = "";
    public String actualAssetUrl = "";
    public boolean isDigital;
    public boolean isPackage;
    public boolean isFreeShipping;
    public boolean isCharityAuction;
    public boolean isTradablePhysicalItem;
    public boolean hasPhotoMatching;
    public boolean isCertified;
    public boolean isExperience;
    public boolean isWishlist;
    public int itemTypeIcon;
    public String infoTitle = "";
    public String infoMessage = "";
    /**
     * Kept as text; a missing watch_count gives "0".
     */
    public String itemWatchCount = "0";
    public IGISponsor sponsor;
    public double bonusPoints;
    /**
     * Empty means the item listens on no channel.
     */
    public String channelName = "";
    boolean tradable;
    boolean pickupAvailable;
    String skuId = "";
    String edition = "";

    /**
     * Used for stub items that carry only an id and a type, such as those IGIManager builds from
     * push payloads.
     */
    protected IGIItem() {
    }

    protected IGIItem(JSONObject item) {
        ID = item.optString("id");
        itemType = item.optString("item_type");
        // isNull is true for both a missing key and JSON null, so either gives Java null instead
        // of the text "null".
        itemId = item.isNull("item_id") ? null : item.optString("item_id");
        digitalItemId = item.isNull("digital_item_id") ? null : item.optString("digital_item_id");
        title = item.optString("title");
        description = item.optString("description");
        category = item.optString("category");
        status = item.optString("status");
        isFeatured = item.optBoolean("is_featured");
        Date closes = date(item, "closes_at");
        // The default is replaced only when the time parsed.
        if (closes != null) closesAt = closes;
        JSONArray photoArray = item.optJSONArray("photos");
        for (int i = 0; photoArray != null && i < photoArray.length(); i++) {
            photos.add(new IGIPhoto(photoArray.optJSONObject(i)));
        }
        JSONArray videoArray = item.optJSONArray("videos");
        for (int i = 0; videoArray != null && i < videoArray.length(); i++) {
            videos.add(new IGIVideo(videoArray.optJSONObject(i)));
        }
        photoMatchingImage = IGIPhoto.from(item, "photo_matching_image");
        authenticityCertificate = IGIPhoto.from(item, "authenticity_certificate");
        // These two flags follow only from whether the nested objects were present.
        hasPhotoMatching = photoMatchingImage != null;
        isCertified = authenticityCertificate != null;
        thumbnailUrl = item.optString("thumbnail_url", "");
        previewAssetUrl = item.optString("preview_asset_url", "");
        actualAssetUrl = item.optString("actual_asset_url", "");
        isDigital = item.optBoolean("is_digital");
        isPackage = item.optBoolean("is_package");
        isFreeShipping = item.optBoolean("free_shipping");
        isCharityAuction = item.optBoolean("charity_auction");
        tradable = item.optBoolean("is_tradable");
        isTradablePhysicalItem = item.optBoolean("tradable_physical_item");
        isExperience = item.optBoolean("is_experience");
        isWishlist = item.optBoolean("in_wishlist");
        itemWatchCount = String.valueOf(item.optInt("watch_count"));
        JSONObject sponsorObject = item.optJSONObject("sponsor");
        sponsor = sponsorObject == null ? null : new IGISponsor(sponsorObject);
        bonusPoints = item.optDouble("bonus_points", 0);
        skuId = item.optString("sku_id", "");
        edition = item.optString("edition", "");
        pickupAvailable = item.optBoolean("pickup_available");
        channelName = item.optString("channel_name", "");
    }

    /** Starts listening on the item's channel; each subclass calls it once its own fields are read. */
    protected void bindEventListening() {
        // An item without a channel is never registered with IGIPusherManager.
        if (channelName.length() > 0) {
            IGIPusherManager.getInstance().bindItem(this);
        }
    }

    public void unbindEventListening() {
        IGIPusherManager.getInstance().unbindItem(this);
    }

    public void unsubscribeFromChannel() {
        IGIPusherManager.getInstance().releaseChannel(channelName);
    }

    /**
     * Applies an event of the item's channel. Returns the local broadcast that tells the screens,
     * or null when the event is not for this type of item.
     */
    public Intent handleChannelEvent(String eventName, JSONObject data, String rawData) {
        return null;
    }

    public boolean isTradable() {
        return tradable;
    }

    public String getSkuId() {
        return skuId;
    }

    public boolean shouldHidePickupOptions() {
        // Digital items never offer pickup; physical ones only do when pickup_available was true.
        return isDigital || !pickupAvailable;
    }

    public boolean isOpen() {
        return "open".equals(status);
    }

    public String itemInformationTitle() {
        return "Item Information";
    }

    public String itemTitleAndDescription() {
        return title + "\n\n" + description;
    }

    public String assetIndexInfo() {
        return edition;
    }

    public abstract String priceTitleString();

    public abstract String priceString();

    public String timeLeftTitleString() {
        return "Time Left:";
    }

    /** Milliseconds until the item closes, never below 0. */
    public long timeLeft() {
        // A closing time in the past clamps to 0 rather than going negative.
        return Math.max(0, closesAt.getTime() - System.currentTimeMillis());
    }

    public String timeLeftAsString() {
        // Anything under one second counts as ended.
        long seconds = timeLeft() / 1000;
        if (seconds <= 0) {
            return "Ended";
        }
        // 90061 seconds is over a day, so it shows "1d 01h 01m"; 3725 seconds stays under a day
        // and shows "01:02:05".
        long days = seconds / 86400;
        if (days > 0) {
            return String.format(Locale.US, "%dd %02dh %02dm", days, seconds % 86400 / 3600, seconds % 3600 / 60);
        }
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    public boolean shouldStartTimer() {
        return timeLeft() > 0;
    }

    static String price(double amount) {
        // Always two decimals with a dot, whatever the device locale: 26 gives "$26.00".
        return String.format(Locale.US, "$%.2f", amount);
    }

    /** The API's ISO 8601 time under key, or null. */
    static Date date(JSONObject parent, String key) {
        String value = parent.optString(key, "");
        // Android's optString turns a JSON null into the text "null", so isNull is checked as
        // well.
        if (value.length() == 0 || parent.isNull(key)) {
            return null;
        }
        try {
            // The pattern takes an offset such as "Z" or "+02:00"; text it cannot parse gives null
            // instead of an exception.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    static JSONObject object(JSONObject parent, String key) {
        // Never null: a missing or non-object value gives an empty JSONObject, so chained lookups
        // such as object(object(data, "data"), "bid") need no null checks.
        JSONObject value = parent.optJSONObject(key);
        return value == null ? new JSONObject() : value;
    }
}
