/*
 * Shows an event's items in a two-column staggered grid, filtered by an item type picked in a
 * spinner and ordered by status, featured flag and closing time. A spinner pick or a
 * swipe-to-refresh calls getItems, which asks IGIManager for the matching list; ItemsHandler then
 * replaces the shared items list, sorts it ascending and refreshes the adapter. From view creation
 * until onDestroy, a Pusher channel listener appends newly added items that pass the current
 * filter. Between onStart and onStop, a local broadcast receiver patches quantities, bids and
 * auctions on items already in the list. Tapping a card records a watch and opens a type-specific
 * detail fragment on the back stack.
 */
package quadatro.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.igotitinc.igilibraryv2.R;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

import quadatro.customViews.IGIItemCardView;
import quadatro.model.IGIAuction;
import quadatro.model.IGIAuctionItem;
import quadatro.model.IGIBid;
import quadatro.model.IGIBidItem;
import quadatro.model.IGIBuyItem;
import quadatro.model.IGIDiscountItem;
import quadatro.model.IGIItem;
import quadatro.model.IGIManager;
import quadatro.model.IGIRaffleItem;
import quadatro.support.IGIPusherManager;
import quadatro.support.IGIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGIItemsExploreFragment extends IGIBaseFragment
{
    private StaggeredGridLayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The one list the grid adapter reads. ItemsHandler replaces it whole, the Pusher listener
     * appends to it, the broadcast receiver edits entries in place and sortItems reorders it, all
     * on the UI thread.
     */
    ArrayList<IGIItem> items = new ArrayList<>();

    /**
     * Filled from the fragment arguments and passed to every IGIManager fetch in getItems; stays
     * empty if no arguments were given.
     */
    String eventID = "";
    /**
     * Used both to subscribe and to build the bound event name "<channelName>_item_added", so
     * subscribe and unsubscribe must see the same value.
     */
    String channelName = "";

    String eventName = "";

    Channel pusherChannel;

    int pageNo = 1;
    int perPage = 50;

    /**
     * Built in onViewCreated, so they are null until the view exists; sortItems and ItemsHandler
     * rely on them being set.
     */
    Comparator<IGIItem> ascendingComp;
    Comparator<IGIItem> descendingComp;
    /**
     * Records which comparator was applied last. sortItems flips it, and each successful load
     * resets it to false because the new list is sorted ascending.
     */
    boolean isDescending = false;

    TextView filterTv;
    TextView sortTv;

    /**
     * Its selected position is read as an index into EVENT_ITEMS.values(), so position n always
     * means the nth enum constant.
     */
    Spinner spinner;

    /**
     * The declaration order is what maps spinner positions to filters, e.g. position 2 gives
     * ITEMS_PURCHASES and position 4 gives ITEMS_RAFFLES; reordering constants changes which list
     * each choice loads.
     */
    public enum EVENT_ITEMS {
        ITEMS_ALL,
        ITEMS_BIDS,
        ITEMS_PURCHASES,
        ITEMS_AUCTIONS,
        ITEMS_RAFFLES,
        ITEMS_DISCOUNTS
    }

    /**
     * Keeps the container so the image and detail fragments opened later can be added into the
     * same container id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragmentContainer = container;
        return inflater.inflate(R.layout.fragment_items_explore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(false);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            eventID = bundle.getString("EVENT_ID");
            channelName = bundle.getString("CHANNEL_NAME");
            eventName = bundle.getString("EVENT_NAME");
        }
        // The event name from the arguments becomes the action bar title.
        title = eventName;
        setActionBarTitle(title);

        // Ascending order: status by string order, then featured before non-featured, then
        // earliest closesAt first. For two items with equal status where only one is featured, the
        // featured one comes first whatever their closing times.
        ascendingComp = new Comparator<IGIItem>() {
            @Override
            public int compare(IGIItem lhs, IGIItem rhs) {
                // if featured exists, move it up

                // first sort on status
                int statusCompare = lhs.status.compareTo(rhs.status);
                if (statusCompare != 0) return statusCompare;

                // next sort on featured true > featured false
                int featuredCompare = Boolean.compare(rhs.isFeatured, lhs.isFeatured);
                if (featuredCompare != 0) return featuredCompare;

                // finally sort on closes at ASC (earliest ending to latest)
                return lhs.closesAt.compareTo(rhs.closesAt);
            }
        };

        // Reverses every key of the ascending comparator, so toggling between the two flips the
        // whole list, e.g. the latest-closing non-featured item of the highest status moves to the
        // top.
        descendingComp = new Comparator<IGIItem>() {
            @Override
            public int compare(IGIItem lhs, IGIItem rhs) {
                // first sort on status, reversed
                int statusCompare = rhs.status.compareTo(lhs.status);
                if (statusCompare != 0) return statusCompare;

                // next sort on featured false > featured true
                int featuredCompare = Boolean.compare(lhs.isFeatured, rhs.isFeatured);
                if (featuredCompare != 0) return featuredCompare;

                // finally sort on closes at DESC (latest ending to earliest)
                return rhs.closesAt.compareTo(lhs.closesAt);
            }
        };

        // setup pusher channel to receive items data
        subscribeToChannel();
        
        // add filter to filter by ITEM_TYPE
        filterTv = (TextView) view.findViewById(R.id.text_filter);
        // Tapping this label switches between descending and ascending order through sortItems.
        sortTv = (TextView) view.findViewById(R.id.text_sort);

        spinner = (Spinner) view.findViewById(R.id.selector);
        // The spinner entries come from the event_items_choices array resource, listed in the same
        // order as the EVENT_ITEMS constants.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.event_items_choices, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each new selection reloads the list from the server for that type, replacing
                // whatever was shown.
                EVENT_ITEMS selectedItem = EVENT_ITEMS.values()[position];
                getItems(selectedItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        filterTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The filter label has no menu of its own; clicking it opens the spinner's
                // dropdown.
                spinner.performClick();
            }
        });

        // set click listener for sort button
        sortTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortItems();
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        // The adapter reads the items field on every call, so reassigning that field in
        // ItemsHandler takes effect on the next notifyDataSetChanged without a new adapter.
        mRecyclerView.setHasFixedSize(true);
        IGIGridViewAdapter gridAdapter = new IGIGridViewAdapter();
        mRecyclerView.setAdapter(gridAdapter);
        // Two vertical columns, each card taking its own height.
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh repeats the fetch for whatever filter the spinner currently
                // shows.
                EVENT_ITEMS selectedItem = EVENT_ITEMS.values()[spinner.getSelectedItemPosition()];
                getItems(selectedItem);
            }
        });
    }

    /**
     * Handles item-added events from the event's channel. The payload's data.item is turned into
     * the model class for its item_type, but only when that type passes the current spinner
     * filter.
     */
    private SubscriptionEventListener pusherEventListener = new SubscriptionEventListener() {
        @Override
        public void onEvent(final PusherEvent pusherEvent) {

            // The work moves to the UI thread because it changes the items list and refreshes the
            // RecyclerView.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    try {

                        JSONObject itemObject = new JSONObject(pusherEvent.getData()).getJSONObject("data").getJSONObject("item");
                        String type = itemObject.getString("item_type");
                        IGIItem item = null;

                        // With ITEMS_ALL, any of the five known types is built. With a single-type
                        // filter only that type is, e.g. a bid-only item arriving while
                        // ITEMS_RAFFLES is shown leaves item null and is not added.
                        switch (EVENT_ITEMS.values()[spinner.getSelectedItemPosition()]) {
                            case ITEMS_ALL:
                                if (type.equals(getContext().getString(R.string.ItemTypeBidOnly))) {
                                    item = new IGIBidItem(itemObject);
                                }
                                else if (type.equals(getContext().getString(R.string.ItemTypeBuyOnly))) {
                                    item = new IGIBuyItem(itemObject);
                                }
                                else if (type.equals(getContext().getString(R.string.ItemTypeAuction))) {
                                    item = new IGIAuctionItem(itemObject);
                                }
                                else if (type.equals(getContext().getString(R.string.ItemTypeRaffle))) {
                                    item = new IGIRaffleItem(itemObject);
                                } else if (type.equals(getContext().getString(R.string.ItemTypeDiscount))) {
                                    item = new IGIDiscountItem(itemObject);
                                }
                                break;

                            case ITEMS_BIDS:
                                if (type.equals(getContext().getString(R.string.ItemTypeBidOnly))) {
                                    item = new IGIBidItem(itemObject);
                                }
                                break;

                            case ITEMS_PURCHASES:
                                if (type.equals(getContext().getString(R.string.ItemTypeBuyOnly))) {
                                    item = new IGIBuyItem(itemObject);
                                }
                                break;

                            case ITEMS_AUCTIONS:
                                if (type.equals(getContext().getString(R.string.ItemTypeAuction))) {
                                    item = new IGIAuctionItem(itemObject);
                                }
                                break;

                            case ITEMS_RAFFLES:
                                if (type.equals(getContext().getString(R.string.ItemTypeRaffle))) {
                                    item = new IGIRaffleItem(itemObject);
                                }
                                break;

                            case ITEMS_DISCOUNTS:
                                if (type.equals(getContext().getString(R.string.ItemTypeDiscount))) {
                                    item = new IGIDiscountItem(itemObject);
                                }
                                break;

                            default:
                                break;
                        }

                        // A new item goes to the end without re-sorting, so it stays last until
                        // the next sort or reload.
                        if (item != null) {
                            items.add(item);
                        }

                        // The grid is refreshed even when nothing was added.
                        mRecyclerView.getAdapter().notifyDataSetChanged();

                    } catch (JSONException e) {
                        // A malformed payload is only logged; nothing is added and the grid is not
                        // refreshed.
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Applies updates broadcast locally by other parts of the app to items already in the list,
     * matching them by ID. Each action carries its own extras.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // check for buy item updates
            if (intent.getAction().equals("BuyItemUpdated")) {
                String buyItemID = intent.getStringExtra("buy_item_id");
                // A missing quantity extra counts as 0, and every item with the matching ID is set
                // to it.
                int buyItemQuantity = intent.getIntExtra("buy_item_quantity", 0);

                // now update quantity on item with ID
                for (IGIItem item : items) {

                    if (item.ID.equals(buyItemID)) {
                        ((IGIBuyItem)item).quantity = buyItemQuantity;
                    }
                }

                mRecyclerView.getAdapter().notifyDataSetChanged();

            }

            // check for new bid placed
            else if (intent.getAction().equals("NewBidPlaced")) {
                String bidItemID = intent.getStringExtra("bid_item_id");
                // This extra is a JSON string whose data.bid holds the new bid and whose
                // data.item_status holds the item's new status.
                String bidData = intent.getStringExtra("bid_current_bid");

                try {

                    JSONObject remoteEventData = new JSONObject(bidData);
                    IGIBid newBid = new IGIBid(remoteEventData.getJSONObject("data").getJSONObject("bid"));

                    for (IGIItem item : items) {
                        if (item.ID.equals(bidItemID)) {
                            ((IGIBidItem)item).currentBid = newBid;
                            ((IGIBidItem)item).status = remoteEventData.getJSONObject("data").getString("item_status");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether or not parsing succeeded, so the grid is always redrawn after a
                    // bid broadcast.
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            // check for new auction created
            else if (intent.getAction().equals("NewAuctionCreated")) {
                String auctionItemID = intent.getStringExtra("auction_item_id");
                // This extra is a JSON string whose data.auction holds the auction that is set as
                // the matching item's current one.
                String auctionData = intent.getStringExtra("auction_current_auction");

                try {
                    JSONObject remoteEventData = new JSONObject(auctionData);
                    IGIAuction newAuction = new IGIAuction(remoteEventData.getJSONObject("data").getJSONObject("auction"));

                    for (IGIItem item : items) {
                        if (item.ID.equals(auctionItemID)) {
                            ((IGIAuctionItem)item).currentAuction = newAuction;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }

            // check for new raffle placed
            else if (intent.getAction().equals("NewRafflePlaced")) {
                // No field on the item is changed here; the grid is only redrawn, once for each
                // item whose ID matches, so matching cards get rebound.
                String raffleItemID = intent.getStringExtra("raffle_item_id");

                for (IGIItem item : items) {
                    if (item.ID.equals(raffleItemID)) {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Gets the channel from the shared Pusher manager and binds the listener to
     * "<channelName>_item_added", e.g. channel "event7" binds "event7_item_added". Any failure is
     * logged and leaves pusherChannel possibly null.
     */
    private void subscribeToChannel() {
        try {
            pusherChannel = IGIPusherManager.getInstance().subscribeToChannel(channelName);
            String eventString = channelName + "_item_added";
            pusherChannel.bind(eventString, pusherEventListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes subscribeToChannel: it unbinds the same event name and then drops the channel
     * subscription. Failures are logged, not thrown, so onDestroy always goes on.
     */
    private void unSubscribeFromChannel() {
        try {
            String eventString = channelName + "_item_added";
            // pusherChannel stays null when subscribing failed, so unbinding is skipped in that
            // case.
            if (pusherChannel != null) {
                pusherChannel.unbind(eventString, pusherEventListener);
            }
            if (channelName != null) {
                IGIPusherManager.getInstance().unSubscribeChannel(channelName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the bidding menu when the fragment's options menu is built.
        inflater.inflate(R.menu.bidding, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * The receiver is registered only while the fragment is started, so updates broadcast while it
     * is stopped never reach the list.
     */
    @Override
    public void onStart() {
        super.onStart();
        // register item update watcher
        IntentFilter filter = new IntentFilter("BuyItemUpdated");
        filter.addAction("NewBidPlaced");
        filter.addAction("NewAuctionCreated");
        filter.addAction("NewRafflePlaced");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, filter);
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart so the receiver is never registered twice.
        super.onStop();
        // unregister item update watcher
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Tears down channel listening, both the fragment's own channel and the per-item listening of
     * every item still in the list.
     */
    @Override
    public void onDestroy() {
        unSubscribeFromChannel();

        for (IGIItem item: items) {
            item.unbindEventListening();
            item.unsubscribeFromChannel();
        }

        super.onDestroy();
    }

    void getItems(EVENT_ITEMS selectedItem) {
        // The refresh spinner stays on until ItemsHandler receives a response, success or error.
        mSwipeRefreshLayout.setRefreshing(true);

        // Each filter maps to its own IGIManager fetch for this event, e.g. ITEMS_AUCTIONS calls
        // getAuctionItems, each with a fresh ItemsHandler.
        switch (selectedItem) {
            case ITEMS_ALL:
                IGIManager.getInstance().getAllItems(eventID, 0, 0, new ItemsHandler());
                break;
            case ITEMS_BIDS:
                IGIManager.getInstance().getBidItems(eventID, 0, 0, new ItemsHandler());
                break;
            case ITEMS_PURCHASES:
                IGIManager.getInstance().getBuyItems(eventID, 0, 0, new ItemsHandler());
                break;
            case ITEMS_AUCTIONS:
                IGIManager.getInstance().getAuctionItems(eventID, 0, 0, new ItemsHandler());
                break;
            case ITEMS_RAFFLES:
                IGIManager.getInstance().getRaffleItems(eventID, 0, 0, new ItemsHandler());
                break;
            case ITEMS_DISCOUNTS:
                IGIManager.getInstance().getDiscountItems(eventID, 0, 0, new ItemsHandler());
                break;
        }
    }

    /**
     * Toggles the order. After a load the list is ascending, so the first tap sorts descending and
     * shows the up icon; the next tap sorts ascending again with the down icon.
     */
    private void sortItems() {
        if (!isDescending) { // sort desc
            Collections.sort(items, descendingComp);
            isDescending = true;

            sortTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_sort_up, 0,0, 0);

        } else { // sort asc
            Collections.sort(items, ascendingComp);
            isDescending = false;

            sortTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_sort_down, 0,0, 0);

        }

        // A full redraw, because every position may have moved.
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private class ItemsHandler implements IGIManagerCallback {

        @Override
        public void responseReceived(Object response, JSONObject errors) {
            // The refresh indicator is turned off before either outcome is handled.
            mSwipeRefreshLayout.setRefreshing(false);

            // configure array of items and refresh data in UI
            if (errors == null) {
                // Replaces the whole list, so items appended from Pusher events before this
                // response are dropped. The new list is always shown in ascending order, and the
                // sort button is set back to match.
                items = (ArrayList<IGIItem>) response;

                // A null response skips sorting and redrawing.
                if (items != null) {
                    Collections.sort(items, ascendingComp);
                    isDescending = false;
                    sortTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawable_sort_down, 0,0, 0);
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            } else {

                try {
                    // Only the first message of the "errors" array is shown, in a prompt titled
                    // "Error". A different error shape is just logged.
                    JSONArray errorMessages = errors.getJSONArray("errors");
                    IGIUtils.showPromptForTitleAndMessage("Error", (String) errorMessages.get(0), getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds one card per entry in items and wires its three tap targets: the card, the photo-match
     * button and the verified button.
     */
    public class IGIGridViewAdapter extends RecyclerView.Adapter<IGIItemCardView> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(IGIItemCardView holder, int position) {

            // The item is captured per bind, so each click listener acts on the item that was at
            // this position when the card was bound.
            final IGIItem item = items.get(position);
            holder.updateItemInfoWithItem(item);

            // set click listener for card
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The watch count is sent first and its response ignored, then the detail
                    // screen opens at once.
                    updateWatchCount(item.ID);
                    showItemDetailFor(item);
                }
            });

            holder.photoMatchBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a photo-matching image the tap does nothing. With one, its large URL
                    // is shown in an image fragment added over this one and kept on the back
                    // stack.
                    if (item.photoMatchingImage != null) {
                        String url = item.photoMatchingImage.largeUrl;

                        // open image fragment to open the image with URL
                        IGIImageFragment fragment = new IGIImageFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        fragment.setArguments(bundle);

                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(fragmentContainer.getId(), fragment); // add fragment to view
                        ft.addToBackStack("IGIImageFragment");
                        ft.commit();
                    }
                }
            });

            holder.verifiedBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a certificate image, its large URL opens in an image fragment. Without
                    // one, a fixed explanation of the sticker-based certification is shown
                    // instead.
                    if (item.authenticityCertificate != null) {
                        String url = item.authenticityCertificate.largeUrl;

                        // open image fragment to open the image with URL
                        IGIImageFragment fragment = new IGIImageFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        fragment.setArguments(bundle);

                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(fragmentContainer.getId(), fragment); // add fragment to view
                        ft.addToBackStack("IGIImageFragment");
                        ft.commit();
                    } else {
                        IGIUtils.showPromptForTitleAndMessage("Examplecert Certification",
                                "This item is certified by Examplecert and/or the team, and includes matching tamper-evident stickers on the item and the certificate.  Please enter the code visible on the sticker into the Examplecert database to verify authenticity.",
                                getContext());
                    }
                }
            });

        }

        @Override
        public IGIItemCardView onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_card_view, parent, false);

            // Cards are built with the activity rather than the parent view's context.
            IGIItemCardView vh = new IGIItemCardView(getActivity(), itemView);
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position uses the same view type, so all cards share one layout.
            int TYPE_ITEM = 1;
            return TYPE_ITEM;
        }
    }
    /**
     * Fire-and-forget: the callback ignores both response and errors.
     */
    private void updateWatchCount(String itemID) {
        IGIManager.getInstance().updateWatchCount(itemID, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors) {
            }
        });
    }

    /**
     * Picks the detail fragment for the item's type by comparing itemType with the type strings
     * and casting the item to the matching class. Along the way it takes a value for analytics:
     * the current bid price, the buy price, the current auction price or the raffle price. A
     * discount item keeps 0.
     */
    private void showItemDetailFor(IGIItem item) {
        double value = 0;

        // pass an item of specific type to IGIManager to get detail view fragment of that type
        IGIBaseDetailViewFragment fragment = null;
        String ID = item.ID;
        String itemType = item.itemType;

        if (itemType.equals(getContext().getString(R.string.ItemTypeBidOnly))) {
            IGIBidItem bidItem = (IGIBidItem) item;
            bidItem.ID = ID;
            bidItem.itemType = itemType;

            value = bidItem.currentBid.price;
            fragment = IGIManager.getInstance().getBidItemDetailFragmentForItem(bidItem);
        }
        else if (itemType.equals(getContext().getString(R.string.ItemTypeBuyOnly))) {
            IGIBuyItem buyItem = (IGIBuyItem) item;
            buyItem.ID = ID;
            buyItem.itemType = itemType;

            value = buyItem.price;
            fragment = IGIManager.getInstance().getBuyItemDetailFragmentForItem(buyItem);
        }
        else if (itemType.equals(getContext().getString(R.string.ItemTypeAuction))) {
            IGIAuctionItem auctionItem = (IGIAuctionItem) item;
            auctionItem.ID = ID;
            auctionItem.itemType = itemType;

            value = auctionItem.currentAuction.price;
            fragment = IGIManager.getInstance().getAuctionItemDetailFragmentForItem(auctionItem);
        }
        else if (itemType.equals(getContext().getString(R.string.ItemTypeRaffle))) {
            IGIRaffleItem raffleItem = (IGIRaffleItem) item;
            raffleItem.ID = ID;
            raffleItem.itemType = itemType;

            value = raffleItem.price;
            fragment = IGIManager.getInstance().getRaffleItemDetailFragmentForItem(raffleItem);
        }
        else if (itemType.equals(getContext().getString(R.string.ItemTypeDiscount))) {
            IGIDiscountItem discountItem = (IGIDiscountItem) item;
            discountItem.ID = ID;
            discountItem.itemType = itemType;

            fragment = IGIManager.getInstance().getDiscountItemDetailFragmentForItem(discountItem);
        }

        // Analytics is optional; the selection is reported only when a listener has been set on
        // the manager.
        if (IGIManager.getInstance().analyticsListener != null) {
            IGIManager.getInstance().analyticsListener.trackItemSelection(ID, item.title, item.category, value);
        }

        // The detail fragment is added on top of the grid in the same container and placed on the
        // back stack under "DetailFragment", so Back returns to the grid as it was.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(fragmentContainer.getId(), fragment); // add fragment to view
        ft.addToBackStack("DetailFragment");
        ft.commit();
    }
}
