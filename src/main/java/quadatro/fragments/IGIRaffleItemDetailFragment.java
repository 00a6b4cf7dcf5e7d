/*
 * Shows the detail screen for a giveaway item and handles joining it. The join button, or a tap on
 * a package offer row, runs checkItem, which checks the item's state, payment and shipping in
 * order before showRaffleAlert asks for confirmation, may ask for a referral code, and then calls
 * joinRaffle on the server. The plus and minus buttons change the item's entry quantity in place,
 * and reloadInfo rebuilds the offers list and restarts the round timer. A local broadcast
 * receiver, live between onCreateView and onDestroyView, reloads the item when a new entry for it
 * is placed and blinks the join button on request. All methods cast the shared refItem to
 * IGIRaffleItem, so they expect the loaded item to be a giveaway.
 */
package quadatro.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;

import quadatro.dialogs.IGIItemInteractionDialog;
import quadatro.model.IGIManager;
import quadatro.model.IGIRaffleItem;
import quadatro.support.IGIUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIRaffleItemDetailFragment extends IGIBaseDetailViewFragment {

    /**
     * Lists the item's package offers, each a JSON object with price and quantity; tapping one
     * selects that offer and runs the same join flow as the join button.
     */
    public class PackagesAdapter extends RecyclerView.Adapter<PackagesAdapter.ViewHolder> {
        private ArrayList<JSONObject> items;

        public PackagesAdapter(ArrayList<JSONObject> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView shows no rows.
            return items == null ? 0 : items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView titleTextView;
            TextView subtitleTextView;

            public ViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);

                titleTextView = view.findViewById(R.id.title_text_view);
                subtitleTextView = view.findViewById(R.id.subtitle_text_view);
            }

            @Override
            public void onClick(View view) {
                // The row's position was stored as its tag in onBindViewHolder; the offer found
                // there becomes the item's selectedOffer, which showRaffleAlert and joinRaffle
                // then use instead of the item's own quantity.
                JSONObject offer = items.get((int)view.getTag());
                ((IGIRaffleItem)refItem).selectedOffer = offer;
                checkItem();
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_discount_package, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            JSONObject offer = items.get(position);

            try {
                // The tag is set before the JSON reads, so a row whose fields fail to parse can
                // still be tapped and selected.
                holder.itemView.setTag(position);
                // For example, price 4.5 and quantity 10 show as "$4.50" and "10 Entries".
                holder.titleTextView.setText(String.format("$%.2f", offer.getDouble("price")));
                holder.subtitleTextView.setText(String.format("%d Entries", offer.getInt("quantity")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    Button joinBtn;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only broadcasts about this screen's item are acted on; the extra id is compared with
            // refItem.ID, and nothing happens before the item is loaded.
            if(intent.getAction().equals("NewRafflePlaced")) {
                String rafflItemId = intent.getStringExtra("raffle_item_id");

                if(refItem != null && rafflItemId.equals(refItem.ID)) {

                    // The flag is reset before the reload so the info view may send a blink
                    // notification again for the new state.
                    infoView.blinkNotificationSent = false;
                    checkForPossibleAlerts();
                    reloadInfo();
                }
            }
            else if(intent.getAction().equals("StartButtonBlinking")) {
                String itemId = intent.getStringExtra("item_id");
                if(refItem!=null && itemId.equals(refItem.ID)) {
                    // The blink is run on the UI thread because it starts a view animation.
                    getActivity().runOnUiThread( new Runnable(){
                        @Override
                        public void run() {
                            startBlinkAnimation();
                        }
                    });
                }

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup fragmentContainer,
                             Bundle savedInstanceState) {

        this.fragmentContainer = fragmentContainer;
        View rootView = inflater.inflate(R.layout.fragment_igiraffle_item_detail,
                fragmentContainer, false);
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey("item_id")) {
                // itemID stays unset if no "item_id" argument is passed, and then no item is
                // fetched below.
                itemID = args.getString("item_id");
            }
        }

        watchCountText = rootView.findViewById(R.id.text_item_views);
        addWishListText = rootView.findViewById(R.id.text_add_to_wishlist);
        // The wishlist text is made clickable, but tapping it does nothing.
        addWishListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        joinBtn = rootView.findViewById(R.id.join_btn);
        joinBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps until the item has loaded.
                if(refItem == null) return;

                ((IGIRaffleItem)refItem).selectedOffer = null;

                // Clearing the selected offer makes the join use the quantity chosen with the plus
                // and minus buttons.
                checkItem();
            }
        });

        // Registered here and unregistered in onDestroyView, as the view is made again when this
        // screen comes back from the back stack.
        IntentFilter filter = new IntentFilter();
        filter.addAction("NewRafflePlaced");
        filter.addAction("StartButtonBlinking");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                filter);

        if(itemID != null) {
            getItem();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Quantity only changes for paid items; for a free item both buttons leave it as it is.
        infoView.setPlusBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IGIRaffleItem raffleItem = (IGIRaffleItem)refItem;
                if(raffleItem.price == 0) return;
                raffleItem.quantity++;
                infoView.infoAdapter.reloadDataSource();
            }
        });

        infoView.setMinusBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IGIRaffleItem raffleItem = (IGIRaffleItem)refItem;
                if(raffleItem.price == 0) return;
                // The quantity never drops below 1; at 1, a minus tap only redraws the info.
                if(raffleItem.quantity > 1)
                    raffleItem.quantity--;
                infoView.infoAdapter.reloadDataSource();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timer bar is only started once it has been set up by setupTimerBar after a load, and
        // it is reset in onStop, so it does not tick while the screen is off.
        if(refItem != null && infoView.roundTimerBar.isInitialized()) {
            infoView.roundTimerBar.start();
        }
    }

    public void onStop() {
        super.onStop();

        if(refItem != null && infoView.roundTimerBar.isInitialized()) {
            infoView.roundTimerBar.reset();
        }
    }

    /**
     * Sets the bar's span from the item's start and close times and then starts it; called from
     * reloadInfo each time the item is reloaded.
     */
    private void setupTimerBar() {
        IGIRaffleItem raffleItem = (IGIRaffleItem) refItem;
        infoView.roundTimerBar.startDate = raffleItem.startAt;
        infoView.roundTimerBar.endDate = raffleItem.closesAt;
        infoView.roundTimerBar.stepInterval = 100;
        infoView.roundTimerBar.start();
    }

    private void startBlinkAnimation(){
        // Fades the join button's alpha from 0.1 to full over one second, then reverses; a repeat
        // count of 10 gives 11 passes, about 11 seconds, unless a successful join clears it
        // earlier.
        Animation startAnimation=new AlphaAnimation(0.1f, 1);
        startAnimation.setDuration(1000);
        startAnimation.setStartOffset(0);
        startAnimation.setRepeatMode(Animation.REVERSE);
        startAnimation.setRepeatCount(10);
        joinBtn.startAnimation(startAnimation);
    }

    private void checkItem() {
        IGIRaffleItem raffleItem = (IGIRaffleItem) refItem;

        // The checks run in order and the first failure stops the flow. A closed item that is
        // still published is taken to be one that has not started yet; otherwise it has ended.
        if(!raffleItem.isOpen())
        {
            if(raffleItem.isPublished()) {
                IGIUtils.showPromptForTitleAndMessage("Alert!", "Giveaway has not started yet.", getActivity());
            }
            else {
                IGIUtils.showPromptForTitleAndMessage("Alert!", "Giveaway has ended.", getActivity());
            }
            return;
        }

        // Free items with shipping and card checks disabled skip the payment and address checks
        // and go straight to confirmation.
        if(raffleItem.price == 0 && raffleItem.shippingAndCCDisabled) {
            showRaffleAlert();
            return;
        }

        // A missing payment authorization blocks the join; so does a missing shipping address,
        // unless the item is an experience or pickup from the venue is chosen.
        if(!IGIManager.getInstance().hasUserAuthorizedPayment()) {

            IGIUtils.showPromptForTitleAndMessage("Alert!", "No credit card info found. Please add a credit card",
                    context);

        }
        else if (!refItem.isExperience && IGIManager.getInstance().currentUserShippingAddress() == null &&
                !pickupFromVenue) {
            IGIUtils.showPromptForTitleAndMessage("Alert!", "Please provide your shipment address or select Pick Up From Venue.",
                    context);
        }
        else {
            showRaffleAlert();
        }
    }

    private void showRaffleAlert() {

        IGIRaffleItem raffleItem = (IGIRaffleItem)refItem;

        // A free item can only be joined once; any earlier entry shows the "already got" alert
        // instead of a confirmation.
        if(raffleItem.joinedRafflesCount > 0 && raffleItem.price == 0.0) {
            showFreeRaffleAlreadyJoinedAlert();
        }
        else {

            // The entry count comes from the selected offer when there is one, otherwise from the
            // item's quantity; for example, an offer with quantity 5 gives "Get 5 giveaway
            // entries?".
            double raffleQnt = raffleItem.quantity;
            String description = "";
            if(raffleItem.selectedOffer!=null) {
                try {
                    raffleQnt = raffleItem.selectedOffer.getInt("quantity");
                    double price = raffleItem.selectedOffer.getDouble("price");
                    description = String.format("Get %d giveaway entries?", (int)raffleQnt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                description = String.format("Get %d giveaway entries?", (int)raffleQnt);
            }

            // Makes the wording singular for one entry, so "Get 1 giveaway entries?" becomes "Get
            // 1 giveaway entry?".
            if((int)raffleQnt == 1) {
                description = description.replace("entries", "entry");
            }

            showConfirmationPromptWithTitle("Alert!", description, new View.OnClickListener(){
                public void onClick(View v){
                    // When a referral code is required, the join waits for the code prompt;
                    // otherwise it is sent right away with no code.
                    if(raffleItem.referralCodeMandatory) {
                        showReferralCodePrompt();
                    }
                    else {
                        joinRaffle(null);
                    }

                }
            });
        }
    }

    private void showReferralCodePrompt() {

        // Create the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Referral Code Required");
        builder.setMessage("Please enter");

        // Set up the input field
        final EditText input = new EditText(getContext());
        input.setHint("Referral Code");
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        builder.setView(input);

        // Add the Submit button
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Get the value from the input field
                String code = input.getText().toString();
                // Join the giveaway with the entered referral code
                joinRaffle(code);
            }
        });

        // Add the Cancel button
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Show the dialog
        builder.show();
    }

    private void getItem() {
        // Delegates to the inherited getItem with a fixed argument.
        getItem("6");
    }

    public void reloadInfo() {
        // The inherited reload runs first; the offers and timer below are only set up once an item
        // is loaded.
        super.reloadInfo();
        if(refItem == null) return;

        IGIRaffleItem raffleItem = (IGIRaffleItem) refItem;
        //handle offers
        if(raffleItem.hasOffers()) {
            // Copies each offer from the packageOptions JSON array into a list; if a read fails,
            // the offers read before it are kept.
            ArrayList<JSONObject> items = new ArrayList<>();
            try {
                for(int i=0;i<raffleItem.packageOptions.length();i++){
                    items.add(raffleItem.packageOptions.getJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new adapter replaces the previous one on every reload, so a reload always shows
            // the current offers.
            infoView.packagesAdapter = new PackagesAdapter(items);
        }

        setupTimerBar();
    }

    public void onDestroyView() {
        // Unregisters before the view goes away, matching the registration in onCreateView, so a
        // rebuilt view never ends up with two live receivers.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    private void joinRaffle(String referralCode) {

        // The dialog cannot be cancelled, so the user cannot act again until the server responds
        // and the callback dismisses it.
        final ProgressDialog ringProgressDialog  = ProgressDialog.show(getActivity(), "Please wait ...", "", true);
        ringProgressDialog.setCancelable(false);

        final IGIRaffleItem raffleItem = (IGIRaffleItem)refItem;

        // Price and quantity are sent as strings; for example, price 2.5 and quantity 3 become
        // "2.5" and "3".
        final String price = ""+raffleItem.price;
        final String quantity = ""+raffleItem.quantity;

        String packageId = null;
        // The package id is only sent when an offer was selected; otherwise it stays null and the
        // price and quantity describe the entry.
        if(raffleItem.selectedOffer != null) {
            try {
                packageId = raffleItem.selectedOffer.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        IGIManager.getInstance().joinRaffle(this.refItem.ID, price, quantity, packageId,
                referralCode, pickupFromVenue, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object result, JSONObject error) {
                // The dialog is dismissed first, so it also closes on the error path.
                ringProgressDialog.dismiss();

                IGIRaffleItem joinedItem = (IGIRaffleItem)refItem;

                //check if error
                if(error == null) {

                    // On success the blink stops and the item's own quantity is added to its
                    // joined count, which makes a later join of the same free item show the
                    // "already got" alert.
                    joinBtn.clearAnimation();
                    joinedItem.joinedRafflesCount += joinedItem.quantity;

                    if(IGIManager.getInstance().analyticsListener != null) {
                        // The analytics listener is optional; when set, it gets the item's details
                        // with a fixed count of 1 and the item's price.
                        IGIManager.getInstance().analyticsListener.trackPromotion(joinedItem.ID,
                                IGIManager.getInstance().currentUserId(),
                                joinedItem.itemId, joinedItem.title, joinedItem.category,
                                joinedItem.price, 1, joinedItem.price,
                                "USD");
                    }

                    //Show success alert
                    showRaffleJoinedAlert();
                }
                else {

                    //inform user about the error
                    try {

                        // Shows the first message of the server's "errors" array; if that array is
                        // missing or unreadable, the fallback message below is shown instead.
                        IGIUtils.showPromptForTitleAndMessage("Error",
                                (String)error.getJSONArray("errors").get(0),
                                getActivity());

                    } catch (JSONException e) {
                        e.printStackTrace();
                        IGIUtils.showPromptForTitleAndMessage("Error",
                                "Failed. Please try again.",
                                getActivity());
                    }
                }
            }
        });
    }

    /**
     * Runs after a new entry broadcast. A failed payment for the current user as winner shows its
     * own alert first; then any non-empty winner id shows a win or loss alert, so a winner whose
     * payment failed gets two alerts.
     */
    private void checkForPossibleAlerts() {

        IGIRaffleItem raffleItem = (IGIRaffleItem) refItem;
        if(raffleItem.isPaymentFailed() && IGIManager.getInstance().currentUser.ID.equals(raffleItem.winnerUserId)) {
            showPaymentFailedAlert();
        }

        if(raffleItem.winnerUserId.length() > 0) {

            if(IGIManager.getInstance().currentUser.ID.equals(raffleItem.winnerUserId)) {
                showWinAlert();
            }
            else {
                showLoseAlert();
            }
        }

    }

    /**
     * The same dialog helper is used for every result message; only the dialog type, title and
     * text differ.
     */
    private void showFreeRaffleAlreadyJoinedAlert() {
        String title = "Sorry!";
        String description = "You already got the free giveaway entry.";
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_ALERT, title,
                description);
    }

    private void showPaymentFailedAlert() {
        String title = "Alert!";
        String description = "You won the giveaway but your credit card was declined and " +
                "your payment failed. Please go to Account History to reclaim your item by " +
                "adding a new credit card.";
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_ALERT, title,
                description);
    }

    /**
     * Wins and successful joins use the confirmation dialog type, while losses and failures use
     * the alert type.
     */
    private void showWinAlert() {
        String title = "You won the giveaway!";
        String description = "You can view this item in Account History section.";
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION, title,
                description);
    }

    private void showLoseAlert() {
        String title = "You lost the giveaway!";
        String description = "Please try some other item.";
        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_ALERT, title,
                description);
    }

    private void showRaffleJoinedAlert() {

        String title = "Thank you!";
        String description = "Giveaway entry successful";

        showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION, title,
                description);
    }
}
