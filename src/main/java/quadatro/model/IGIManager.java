/*
 * Holds the SDK's one shared state: the application context, access token, device token, current
 * user and feature flags. It maps each public call onto one REST request of IGIWebServicesClient.
 * initialize must run first, because it configures the client and stores the context that the
 * item-type lookups read. startUserSession sets the token that needsLogin checks and the user that
 * the profile calls later replace. Answers pass through small adapters that turn JSON into model
 * objects before the caller's callback. Push payloads become notifications and, through stub
 * items, detail screens.
 */
package quadatro.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.igotitinc.igilibraryv2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import quadatro.activities.IGIMainActivity;
import quadatro.fragments.IGIAccountHistoryFragment;
import quadatro.fragments.IGIAuctionItemDetailFragment;
import quadatro.fragments.IGIBaseDetailViewFragment;
import quadatro.fragments.IGIBidItemDetailFragment;
import quadatro.fragments.IGIBuyItemDetailFragment;
import quadatro.fragments.IGICurrentActivityFragment;
import quadatro.fragments.IGIDiscountItemDetailFragment;
import quadatro.fragments.IGIEventsFragment;
import quadatro.fragments.IGIItemOfferFragment;
import quadatro.fragments.IGIManagerCallback;
import quadatro.fragments.IGIMoreFragment;
import quadatro.fragments.IGIOnActivityResultCallback;
import quadatro.fragments.IGIRaffleItemDetailFragment;
import quadatro.fragments.IGISettingsFragment;
import quadatro.fragments.IGITransactionHistoryFragment;
import quadatro.support.IGIPusherManager;
import quadatro.support.IGIViewNotificationItemCallback;
import quadatro.webservices.IGIWebServicesCallback;
import quadatro.webservices.IGIWebServicesClient;

/**
 * The commerce SDK's facade: the session, the items and the user's account on the commerce API,
 * push payloads, and the screens. Every callback runs on the main thread; errors are
 * {"errors": [String, ...]} and null means success.
 */
public class IGIManager {
    /** Push payload keys: an item's id and type, and the text to show. */
    static final String PAYLOAD_ITEM_ID = "igi_item_id";
    static final String PAYLOAD_ITEM_TYPE = "igi_item_type";
    static final String PAYLOAD_TITLE = "igi_title";
    static final String PAYLOAD_MESSAGE = "igi_message";

    /**
     * Created on the first getInstance and kept for the life of the process.
     */
    private static IGIManager instance;

    public IGIUser currentUser;
    public IGIAnalyticsListener analyticsListener;
    public IGIOnActivityResultCallback onPaymentSessionResultCallback;
    /**
     * Feature flags from sdk/settings: false until initialize succeeds, and left unchanged when it
     * fails.
     */
    public boolean showMissions;
    public boolean showMyPortfolio;
    public boolean showMarketPlace;
    public boolean showLeaderboard;

    /**
     * The application context, set by initialize; item-type matching and notifications read it, so
     * they need initialize to have run.
     */
    private Context context;
    /**
     * Null means signed out; needsLogin, logOut and setDeviceToken rely on this.
     */
    private String accessToken;
    /**
     * Kept even while signed out so that startUserSession can send it.
     */
    private String deviceToken;
    private final IGIWebServicesClient client = IGIWebServicesClient.getInstance();

    /**
     * synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized IGIManager getInstance() {
        if (instance == null) {
            instance = new IGIManager();
        }
        return instance;
    }

    //region session

    /** Checks the API key with the server and takes the SDK settings it answers (flags, Pusher). */
    public void initialize(String apiKey, String mode, String subDomain, Context c, final IGIManagerCallback cb) {
        // The application context is kept rather than c itself, so the manager does not hold an
        // Activity.
        context = c.getApplicationContext();
        client.configure(apiKey, mode, subDomain);
        client.get("sdk/settings", new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors, int statusCode) {
                if (errors == null) {
                    JSONObject settings = (JSONObject) response;
                    showMissions = settings.optBoolean("show_missions");
                    showMyPortfolio = settings.optBoolean("show_my_portfolio");
                    showMarketPlace = settings.optBoolean("show_marketplace");
                    showLeaderboard = settings.optBoolean("show_leaderboard");
                    JSONObject pusher = settings.optJSONObject("pusher");
                    if (pusher != null) {
                        IGIPusherManager.getInstance().connect(context, pusher);
                    }
                }
                // cb gets the raw settings JSON or the errors, in both cases after the flags are
                // applied.
                cb.responseReceived(response, errors);
            }
        });
    }

    /** Signs the user in (or up) by their profile; the answer is the IGIUser. */
    public void startUserSession(String first, String last, String email, Date birthDate, String phone, final IGIManagerCallback cb) {
        JSONObject body = new JSONObject();
        try {
            // org.json's put with a null value removes the key, so device_token is left out while
            // no token is set, and a null phone is left out too.
            body.put("first_name", first).put("last_name", last).put("email", email).put("phone", phone)
                    .put("device_token", deviceToken);
            if (birthDate != null) {
                // Only the day is sent, in the form yyyy-MM-dd.
                body.put("birth_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthDate));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.post("sessions", body, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors, int statusCode) {
                if (errors == null) {
                    JSONObject session = (JSONObject) response;
                    accessToken = session.optString("access_token");
                    // Handed to the client for the calls that follow this sign-in.
                    client.setAccessToken(accessToken);
                    currentUser = new IGIUser(session.optJSONObject("user"));
                    // IGIUser is rebuilt from the JSON here and in userAnswer, and each time the
                    // token is copied onto it.
                    currentUser.accessToken = accessToken;
                }
                // On failure cb still receives currentUser, which is then the previous user or
                // null, along with the errors.
                cb.responseReceived(currentUser, errors);
            }
        });
    }

    /** Links the user's ticketing account to the commerce account. */
    public void loginWithTickerMaster(String accountId, String sdkId, IGIManagerCallback cb) {
        JSONObject body = new JSONObject();
        try {
            body.put("account_id", accountId).put("sdk_id", sdkId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.post("sessions/ticketing_account", body, plain(cb));
    }

    public void logOut() {
        // The server is told only when a session exists, and its answer is ignored; the local
        // state below is cleared at once either way.
        if (accessToken != null) {
            client.delete("sessions", new IGIWebServicesCallback() {
                @Override
                public void responseReceived(Object response, JSONObject errors, int statusCode) {
                }
            });
        }
        accessToken = null;
        client.setAccessToken(null);
        currentUser = null;
    }

    public boolean needsLogin() {
        return accessToken == null;
    }

    public void getUserProfile(final IGIManagerCallback cb) {
        // On success this replaces currentUser, which is how the settings screen gets a fresh
        // address.
        client.get("users/me", userAnswer(cb));
    }

    public String currentUserId() {
        return currentUser != null ? currentUser.ID : null;
    }

    public IGIShippingAddress currentUserShippingAddress() {
        return currentUser != null ? currentUser.shippingAddress : null;
    }

    public boolean hasUserAuthorizedPayment() {
        // A user counts as able to pay once the profile carries a default payment source.
        return currentUser != null && currentUser.defaultSource != null;
    }

    /** Saves the user's shipping address (the settings screen); the answer is the IGIUser. */
    public void updateShippingAddress(IGIShippingAddress address, IGIManagerCallback cb) {
        client.put("users/me/shipping_address", address.toJSON(), userAnswer(cb));
    }

    public void addStripeCard(String stripeSourceId, IGIManagerCallback cb) {
        client.post("users/me/payment_sources", body("source_id", stripeSourceId), userAnswer(cb));
    }

    //endregion

    //region push

    /** Kept for the session start and sent to the server while signed in; " " clears it. */
    public void setDeviceToken(String token) {
        deviceToken = token;
        // While signed out only the field changes, and the server learns the token at the next
        // startUserSession; plain(null) discards the answer.
        if (accessToken != null) {
            client.put("users/me/device_token", body("device_token", token), plain(null));
        }
    }

    public boolean shouldHandleRemoteMessage(Map<String, String> data) {
        // Only payloads carrying an item id belong to the SDK; handleRemoteMessage reads that id
        // without a null check, so this check must pass first.
        return data != null && data.containsKey(PAYLOAD_ITEM_ID);
    }

    /** Shows the push as a notification that opens the commerce main screen with the payload. */
    public void handleRemoteMessage(Map<String, String> data) {
        // Every payload entry is copied onto the intent, so the main screen can read the same keys
        // through isIGIPayload and getFragmentForPushPayload.
        Intent intent = new Intent(context, IGIMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Notification channels exist from API 26 on; creating one whose id already exists
            // does not add a second.
            manager.createNotificationChannel(new NotificationChannel("igi", "Items", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The item id's hash is both the request code and the notification id. A new push for the
        // same item therefore replaces its earlier notification, and FLAG_UPDATE_CURRENT refreshes
        // the extras, while different items normally get their own.
        PendingIntent pending = PendingIntent.getActivity(context, data.get(PAYLOAD_ITEM_ID).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(data.get(PAYLOAD_ITEM_ID).hashCode(), new NotificationCompat.Builder(context, "igi")
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(data.get(PAYLOAD_TITLE))
                .setContentText(data.get(PAYLOAD_MESSAGE))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }

    public boolean isIGIPayload(Bundle extras) {
        return extras != null && extras.containsKey(PAYLOAD_ITEM_ID);
    }

    /** The detail screen of the payload's item, or null for an unknown item type. */
    public Fragment getFragmentForPushPayload(Bundle extras) {
        String type = extras.getString(PAYLOAD_ITEM_TYPE, "");
        IGIItem stub;
        // The type is matched against the same string resources as itemFromJSON, so it needs
        // initialize to have set context.
        if (type.equals(context.getString(R.string.ItemTypeBidOnly))) stub = new IGIBidItem();
        else if (type.equals(context.getString(R.string.ItemTypeBuyOnly))) stub = new IGIBuyItem();
        else if (type.equals(context.getString(R.string.ItemTypeAuction))) stub = new IGIAuctionItem();
        else if (type.equals(context.getString(R.string.ItemTypeRaffle))) stub = new IGIRaffleItem();
        else if (type.equals(context.getString(R.string.ItemTypeDiscount))) stub = new IGIDiscountItem();
        else return null;
        // The stub carries only an id and a type; detail passes just the id on to the screen.
        stub.ID = extras.getString(PAYLOAD_ITEM_ID);
        stub.itemType = type;
        if (stub instanceof IGIBidItem) return getBidItemDetailFragmentForItem((IGIBidItem) stub);
        if (stub instanceof IGIBuyItem) return getBuyItemDetailFragmentForItem((IGIBuyItem) stub);
        if (stub instanceof IGIAuctionItem) return getAuctionItemDetailFragmentForItem((IGIAuctionItem) stub);
        if (stub instanceof IGIRaffleItem) return getRaffleItemDetailFragmentForItem((IGIRaffleItem) stub);
        return getDiscountItemDetailFragmentForItem((IGIDiscountItem) stub);
    }

    /** The payload's message; "View" hands the item's detail screen to cb. */
    public AlertDialog getAlertPrompt(Activity host, final Bundle payload, final IGIViewNotificationItemCallback cb) {
        return new AlertDialog.Builder(host)
                .setTitle(payload.getString(PAYLOAD_TITLE, ""))
                .setMessage(payload.getString(PAYLOAD_MESSAGE, ""))
                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen is built only when View is pressed, and is null for an
                        // unknown item type.
                        cb.onViewItemClick(getFragmentForPushPayload(payload));
                    }
                })
                .setNegativeButton("Close", null)
                .create();
    }

    //endregion

    public String getErrorMessage(JSONObject errors) {
        JSONArray messages = errors.optJSONArray("errors");
        // {"errors": ["Card declined"]} gives "Card declined"; an empty or missing list gives the
        // whole JSON as text.
        return messages != null && messages.length() > 0 ? messages.optString(0) : errors.toString();
    }

    //region items

    /** The events with items on sale; the answer is an ArrayList of IGIEventObject. */
    public void getEvents(final IGIManagerCallback cb) {
        // Each element is built with IGIEventObject's JSON constructor.
        client.get("events", list("events", IGIEventObject::new, cb));
    }

    public void getAllItems(String eventID, int page, int perPage, IGIManagerCallback cb) {
        // An empty type asks for items of every type.
        getItems(eventID, "", page, perPage, cb);
    }

    public void getBidItems(String eventID, int page, int perPage, IGIManagerCallback cb) {
        getItems(eventID, context.getString(R.string.ItemTypeBidOnly), page, perPage, cb);
    }

    public void getBuyItems(String eventID, int page, int perPage, IGIManagerCallback cb) {
        getItems(eventID, context.getString(R.string.ItemTypeBuyOnly), page, perPage, cb);
    }

    public void getAuctionItems(String eventID, int page, int perPage, IGIManagerCallback cb) {
        getItems(eventID, context.getString(R.string.ItemTypeAuction), page, perPage, cb);
    }

    public void getRaffleItems(String eventID, int page, int perPage, IGIManagerCallback cb) {
        getItems(eventID, context.getString(R.string.ItemTypeRaffle), page, perPage, cb);
    }

    public void getDiscountItems(String eventID, int page, int perPage, IGIManagerCallback cb) {
        getItems(eventID, context.getString(R.string.ItemTypeDiscount), page, perPage, cb);
    }

    /** page and perPage 0 ask for every item. */
    private void getItems(String eventID, String type, int page, int perPage, IGIManagerCallback cb) {
        // Both the id and the type are URL-encoded: id "e 1", no type, page 2 with 20 per page
        // gives "events/e%201/items?type=&page=2&per_page=20".
        client.get("events/" + Uri.encode(eventID) + "/items?type=" + Uri.encode(type) + "&page=" + page + "&per_page=" + perPage, itemList(cb));
    }

    /**
     * The item, as the subclass of its item_type. The screens also pass a code of their item type,
     * which the server does not need: the item's own type decides.
     */
    public void getItemDetail(String itemID, String code, final IGIManagerCallback cb) {
        client.get("items/" + Uri.encode(itemID), new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors, int statusCode) {
                // The item can be null even when there are no errors, if its item_type is unknown.
                cb.responseReceived(errors == null ? itemFromJSON(((JSONObject) response).optJSONObject("item")) : null, errors);
            }
        });
    }

    /** The answer is the item's new watch count. */
    public void updateWatchCount(String itemID, IGIManagerCallback cb) {
        client.post("items/" + Uri.encode(itemID) + "/watch", null, plain(cb));
    }

    public void addToWishList(String itemID, IGIManagerCallback cb) {
        client.post("items/" + Uri.encode(itemID) + "/wishlist", null, plain(cb));
    }

    public void removeFromWishList(String itemID, IGIManagerCallback cb) {
        client.delete("items/" + Uri.encode(itemID) + "/wishlist", plain(cb));
    }

    /** Buys one unit; the answer is the purchase's IGIRequestItem. */
    public void buyItem(String itemID, String sizeOptionID, boolean pickupFromVenue, IGIManagerCallback cb) {
        // A null sizeOptionID leaves the key out, since put with null removes it.
        JSONObject body = body("size_option_id", sizeOptionID);
        try {
            body.put("pickup_from_venue", pickupFromVenue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.post("items/" + Uri.encode(itemID) + "/purchases", body, requestItemAnswer(cb));
    }

    public void joinRaffle(String itemID, String price, String quantity, String packageId, String referralCode, boolean pickupFromVenue, IGIManagerCallback cb) {
        JSONObject body = new JSONObject();
        try {
            // price and quantity go as the strings the screens pass; a null package id or referral
            // code leaves that key out.
            body.put("price", price).put("quantity", quantity).put("package_id", packageId)
                    .put("referral_code", referralCode).put("pickup_from_venue", pickupFromVenue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.post("items/" + Uri.encode(itemID) + "/entries", body, plain(cb));
    }

    public void claimDiscount(String itemID, IGIManagerCallback cb) {
        client.post("items/" + Uri.encode(itemID) + "/claims", null, plain(cb));
    }

    /** Asks for delivery of a tradable physical item the user holds. */
    public void claimUtility(String itemID, String skuId, IGIManagerCallback cb) {
        client.post("items/" + Uri.encode(itemID) + "/delivery", body("sku_id", skuId), plain(cb));
    }

    /** Pays again, with a new card, for an item whose payment failed. */
    public void reclaimEventItem(String itemID, String stripeSourceId, IGIManagerCallback cb) {
        client.post("items/" + Uri.encode(itemID) + "/reclaim", body("source_id", stripeSourceId), plain(cb));
    }

    /** The answer is a Boolean. */
    public void isOwnerOfDigitalAssetWithSkuId(String skuId, final IGIManagerCallback cb) {
        client.get("ownership?sku_id=" + Uri.encode(skuId), new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors, int statusCode) {
                // A missing owner key reads as false.
                cb.responseReceived(errors == null ? ((JSONObject) response).optBoolean("owner") : null, errors);
            }
        });
    }

    /** The answer is an ArrayList of IGITransaction, oldest first. */
    public void getTransactionHistoryWithItemId(String itemId, String digitalItemId, String skuId, long since, final IGIManagerCallback cb) {
        // since is sent as a plain number; digital_item_id is added only when it is non-null.
        String path = "transactions?item_id=" + Uri.encode(itemId) + "&sku_id=" + Uri.encode(skuId) + "&since=" + since
                + (digitalItemId != null ? "&digital_item_id=" + Uri.encode(digitalItemId) : "");
        client.get(path, list("transactions", IGITransaction::new, cb));
    }

    //endregion

    //region the user's items (current activity, history)

    /** Items the user bid on; an ArrayList of IGIItem. */
    public void getMyBids(IGIManagerCallback cb) {
        // Items of an unknown type are dropped by itemList, so the list can be shorter than the
        // server's array.
        client.get("users/me/bids", itemList(cb));
    }

    public void getWishListItems(IGIManagerCallback cb) {
        client.get("users/me/wishlist", itemList(cb));
    }

    /** Items the user offered for sale; an ArrayList of IGIItem. */
    public void getOffers(IGIManagerCallback cb) {
        client.get("users/me/offers", itemList(cb));
    }

    /** Offers a tradable item the user holds for sale at price. */
    public void offerItem(IGIRequestItem requestItem, double price, IGIManagerCallback cb) {
        // The offer names the request item by its id only.
        JSONObject body = body("request_item_id", requestItem.ID);
        try {
            body.put("price", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.post("offers", body, plain(cb));
    }

    /** Purchases and wins; an ArrayList of IGIRequestItem. */
    public void getRequestItems(final IGIManagerCallback cb) {
        client.get("users/me/request_items", list("request_items", IGIRequestItem::new, cb));
    }

    //endregion

    //region screens

    private static IGIBaseDetailViewFragment detail(IGIBaseDetailViewFragment fragment, IGIItem item) {
        // Only the item id goes into the arguments, so a full item from a list and a stub from a
        // push give the same screen arguments.
        Bundle args = new Bundle();
        args.putString("item_id", item.ID);
        fragment.setArguments(args);
        return fragment;
    }

    public Fragment getEventsFragment() {
        return new IGIEventsFragment();
    }

    public Fragment getCurrentActivityFragment() {
        return new IGICurrentActivityFragment();
    }

    public Fragment getAccountHistoryFragment() {
        return new IGIAccountHistoryFragment();
    }

    public Fragment getSettingsFragment() {
        return new IGISettingsFragment();
    }

    public Fragment getMoreFragment() {
        return new IGIMoreFragment();
    }

    public IGIBaseDetailViewFragment getBidItemDetailFragmentForItem(IGIBidItem item) {
        return detail(new IGIBidItemDetailFragment(), item);
    }

    public IGIBaseDetailViewFragment getBuyItemDetailFragmentForItem(IGIBuyItem item) {
        return detail(new IGIBuyItemDetailFragment(), item);
    }

    public IGIBaseDetailViewFragment getAuctionItemDetailFragmentForItem(IGIAuctionItem item) {
        return detail(new IGIAuctionItemDetailFragment(), item);
    }

    public IGIBaseDetailViewFragment getRaffleItemDetailFragmentForItem(IGIRaffleItem item) {
        return detail(new IGIRaffleItemDetailFragment(), item);
    }

    public IGIBaseDetailViewFragment getDiscountItemDetailFragmentForItem(IGIDiscountItem item) {
        return detail(new IGIDiscountItemDetailFragment(), item);
    }

    public IGITransactionHistoryFragment getTransactionHistoryFragment(ArrayList<IGITransaction> list) {
        IGITransactionHistoryFragment fragment = new IGITransactionHistoryFragment();
        // The list is assigned, not copied, so the screen shows the caller's list as it stands
        // when its view is built.
        fragment.transactions = list;
        return fragment;
    }

    public IGIItemOfferFragment getItemOfferFragment(IGIRequestItem requestItem) {
        IGIItemOfferFragment fragment = new IGIItemOfferFragment();
        Bundle args = new Bundle();
        // putSerializable requires the request item to be Serializable, and it travels in the
        // arguments in that form.
        args.putSerializable("request_item", requestItem);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    /** The item subclass that the JSON's item_type names, or null for an unknown type. */
    public IGIItem itemFromJSON(JSONObject item) {
        // A null object and an unknown type both give null, which list then leaves out. This also
        // needs initialize for context.
        if (item == null) return null;
        String type = item.optString("item_type");
        if (type.equals(context.getString(R.string.ItemTypeBidOnly))) return new IGIBidItem(item);
        if (type.equals(context.getString(R.string.ItemTypeBuyOnly))) return new IGIBuyItem(item);
        if (type.equals(context.getString(R.string.ItemTypeAuction))) return new IGIAuctionItem(item);
        if (type.equals(context.getString(R.string.ItemTypeRaffle))) return new IGIRaffleItem(item);
        if (type.equals(context.getString(R.string.ItemTypeDiscount))) return new IGIDiscountItem(item);
        return null;
    }

    /**
     * Builds a one-key body; a null value leaves the body empty.
     */
    private static JSONObject body(String key, String value) {
        JSONObject body = new JSONObject();
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /** Hands on the answer's JSONObject as it is. */
    private static IGIWebServicesCallback plain(final IGIManagerCallback cb) {
        return new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors, int statusCode) {
                // A null cb means the answer is not wanted, as in setDeviceToken.
                if (cb != null) {
                    cb.responseReceived(response, errors);
                }
            }
        };
    }

    private IGIWebServicesCallback itemList(IGIManagerCallback cb) {
        return list("items", this::itemFromJSON, cb);
    }

    /** Hands on the answer's array under key as an ArrayList of what make builds of each element (nulls left out). */
    private static <T> IGIWebServicesCallback list(final String key, final Function<JSONObject, T> make, final IGIManagerCallback cb) {
        return new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors, int statusCode) {
                // On errors the answer is null rather than an empty list, so callers can tell a
                // failure from no results.
                ArrayList<T> list = null;
                if (errors == null) {
                    list = new ArrayList<>();
                    JSONArray array = ((JSONObject) response).optJSONArray(key);
                    for (int i = 0; array != null && i < array.length(); i++) {
                        // A non-object element reaches make as null. Through itemList, three items
                        // of which one has an unknown type give a list of two.
                        T element = make.apply(array.optJSONObject(i));
                        if (element != null) {
                            list.add(element);
                        }
                    }
                }
                cb.responseReceived(list, errors);
            }
        };
    }

    /** Takes the answer's "user" as currentUser and hands it on. */
    private IGIWebServicesCallback userAnswer(final IGIManagerCallback cb) {
        return new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors, int statusCode) {
                if (errors == null) {
                    // Only a successful answer replaces the user; on errors the previous one
                    // stays, which the settings screen's refresh relies on.
                    currentUser = new IGIUser(((JSONObject) response).optJSONObject("user"));
                    currentUser.accessToken = accessToken;
                }
                // Unlike startUserSession, a failure here passes null, not the old user.
                cb.responseReceived(errors == null ? currentUser : null, errors);
            }
        };
    }

    private IGIWebServicesCallback requestItemAnswer(final IGIManagerCallback cb) {
        return new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors, int statusCode) {
                // The purchase is read from the answer's request_item object.
                cb.responseReceived(errors == null ? new IGIRequestItem(((JSONObject) response).optJSONObject("request_item")) : null, errors);
            }
        };
    }

    //region commerce account screens: portfolio, marketplace, recent transactions

    /** The tradable items the user holds; an ArrayList of IGIRequestItem. */
    public void getTradableItems(final IGIManagerCallback cb) {
        // Same element type as getRequestItems, but read from the portfolio path.
        client.get("users/me/portfolio", list("request_items", IGIRequestItem::new, cb));
    }

    /** The items offered for sale, each at its offer price; an ArrayList of IGIItem. */
    public void getMarketplaceItems(IGIManagerCallback cb) {
        client.get("marketplace", itemList(cb));
    }

    /** The marketplace's latest transactions, newest first; an ArrayList of IGITransaction. */
    public void getRecentTransactions(final IGIManagerCallback cb) {
        client.get("marketplace/transactions", list("transactions", IGITransaction::new, cb));
    }

    //endregion
}
