/*
 * Shows one buy-only item and runs its purchase. The item is loaded by the ID in the arguments.
 * The plus and minus buttons keep buyQuantity between 1 and the stock left. The buy button checks
 * stock, payment, and shipping or pickup before a confirmation prompt. The confirmed purchase can
 * open size pickers that fill itemSizeIDs, and then sends either a single buy request or one
 * chained request per unit. A local "BuyItemUpdated" broadcast for the same item reloads the view;
 * the receiver is registered in onCreateView and unregistered in onDestroyView.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.igotitinc.igilibraryv2.R;

import quadatro.dialogs.IGIItemInteractionDialog;
import quadatro.dialogs.IGIRecommendedItemDialog;
import quadatro.model.IGIBuyItem;
import quadatro.model.IGIItemOptions;
import quadatro.model.IGIManager;
import quadatro.model.IGIRecommendedItem;
import quadatro.support.IGIUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIBuyItemDetailFragment extends IGIBaseDetailViewFragment {

    RelativeLayout itemHeaderLayout;
    Button buyBtn;

    /**
     * Size option IDs in the order they were picked, one per unit. buyMultipleItems reads them
     * from the end: with 3 picks [A, B, C], the first request uses C, then B, then A.
     */
    private ArrayList<String> itemSizeIDs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept so that size pickers can be added into the same container as this screen.
        fragmentContainer = container;
        View rootView = inflater.inflate(R.layout.fragment_buy_item_detail_revised, container, false);


        // Without an "item_id" argument, itemID stays null and no item is loaded below.
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey("item_id")) {
                this.itemID = args.getString("item_id");
            }
        }

        watchCountText = rootView.findViewById(R.id.text_item_views);

        addWishListText = rootView.findViewById(R.id.text_add_to_wishlist);
        addWishListText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        buyBtn = rootView.findViewById(R.id.bid_btn);
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the item has loaded do nothing.
                if (refItem == null) {
                    return;
                }
                IGIBuyItem buyItem = (IGIBuyItem) refItem;
                // The checks run in this order and only the first failure is shown. Stock comes
                // first, then saved payment, then a shipping address, which is not needed for
                // experiences or when pickupFromVenue is set. Only when all pass does the
                // confirmation prompt appear.
                if (buyItem.quantity <= 0) {
                    IGIUtils.showPromptForTitleAndMessage("Alert!", "All items sold!", context);
                } else if (!IGIManager.getInstance().hasUserAuthorizedPayment()) {
                    IGIUtils.showPromptForTitleAndMessage("Alert!", "No credit card info found. Please add a credit card", context);
                } else if (!refItem.isExperience && IGIManager.getInstance().currentUserShippingAddress() == null && !pickupFromVenue) {
                    IGIUtils.showPromptForTitleAndMessage("Alert!", "Please provide your shipment address or select Pick Up From Venue.", context);
                } else {
                    showBuyerConsentAlert();
                }
            }
        });

        // Paired with the unregister in onDestroyView, as the view is made again when this screen
        // comes back from the back stack.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("BuyItemUpdated"));

        if (itemID != null) {
            getItem();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        infoView.setPlusBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IGIBuyItem buyItem = (IGIBuyItem) refItem;
                // The count is capped at the stock left. For example, with quantity 2 and
                // buyQuantity 2, a tap is ignored. reloadDataSource redraws the info rows so the
                // new count is shown.
                if (buyItem.buyQuantity < buyItem.quantity) {
                    buyItem.buyQuantity++;
                    infoView.infoAdapter.reloadDataSource();
                }
            }
        });

        infoView.setMinusBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IGIBuyItem buyItem = (IGIBuyItem) refItem;
                // The count never goes below 1. A purchase always asks for at least one unit.
                if (buyItem.buyQuantity > 1) {
                    buyItem.buyQuantity--;
                    infoView.infoAdapter.reloadDataSource();
                }
            }
        });
    }

    private void recommendedItemTest() {
        IGIRecommendedItem item = new IGIRecommendedItem();
        item.photo = refItem.photos.get(0).mediumUrl;
        item.title = refItem.title;
        item.price = ((IGIBuyItem) refItem).price;

        final IGIRecommendedItemDialog ritemdialog = new IGIRecommendedItemDialog(getActivity());
        ritemdialog.show();

        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                IGIBaseDetailViewFragment myFragment = IGIManager.getInstance().getBuyItemDetailFragmentForItem((IGIBuyItem) refItem);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(fragmentContainer.getId(), myFragment);
                // add to back stack so that back button will remove the fragment.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                ritemdialog.dismiss();
            }
        };

        ritemdialog.update(item, l);
    }

    private void showBuyerConsentAlert() {
        final IGIBuyItem buyItem = (IGIBuyItem) refItem;
        // The plural "s" goes inside the quotes after the title. For example, buyQuantity 2 and
        // title "Hat" give: Are you sure you want to buy 2 "Hats".
        String message = String.format("Are you sure you want to buy %d \"%s%s\"", buyItem.buyQuantity, buyItem.title, buyItem.buyQuantity > 1 ? "s" : "");
        showConfirmationPromptWithTitle("Alert!", message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items with options need a size per unit before buying. One unit takes the
                // single-request path, and more units take the one-request-per-unit path. Sizes
                // picked for an earlier purchase or a failed one are dropped first.
                itemSizeIDs.clear();
                if (buyItem.buyQuantity > 1) {
                    if (buyItem.itemOptions.size() > 0) {
                        pickMultipleSizes(buyItem.buyQuantity);
                    } else {
                        buyMultipleItems();
                    }
                } else {
                    if (buyItem.itemOptions.size() > 0) {
                        showSizeSelector();
                    } else {
                        buyItem();
                    }
                }
            }
        });
    }

    /**
     * Loads refItem through the base-class getItem overload, using this screen's fixed argument.
     */
    private void getItem() {
        getItem("1");
    }

    @Override
    public void reloadInfo() {
        super.reloadInfo();
    }

    /**
     * Reloads only when the broadcast's "buy_item_id" matches the shown item. Updates for other
     * items, and broadcasts that arrive before refItem has loaded, are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String itemID = intent.getStringExtra("buy_item_id");

            if (refItem == null || !itemID.equals(refItem.ID)) {
                return;
            }

            reloadInfo();
        }
    };

    @Override
    public void onDestroyView() {
        // Unregister since the fragment's view is about to be destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    /**
     * Picks sizes one at a time. Each choice appends to itemSizeIDs and opens a new picker for the
     * remaining count. When the count reaches 0, buying starts. Example with count 2: the list
     * goes from [A] to [A, B], then buyMultipleItems runs.
     */
    private void pickMultipleSizes(final int count) {
        if (count > 0) {
            final IGIChooseSizeFragment sizeFragment = new IGIChooseSizeFragment();
            sizeFragment.setCallback(new IGIChooseSizeFragment.IGIChooseSizeCallback() {
                @Override
                public void optionSelected(IGIItemOptions option) {
                    itemSizeIDs.add(option.ID);
                    pickMultipleSizes(count - 1);
                }
            });

            Bundle args = new Bundle();
            // The picker gets the whole item under "BUY_ITEM", so it can offer that item's
            // options.
            args.putSerializable("BUY_ITEM", refItem);
            sizeFragment.setArguments(args);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The picker is added on top (not replaced), so this screen stays underneath. Each
            // picker is its own back-stack entry named "IGIChooseSizeFragment".
            fragmentTransaction.add(fragmentContainer.getId(), sizeFragment);
            fragmentTransaction.addToBackStack("IGIChooseSizeFragment");
            fragmentTransaction.commit();
        } else {
            buyMultipleItems();
        }
    }

    /**
     * Sends one buy request per unit, one at a time. The next request starts only after the
     * previous response. buyQuantity counts down to 0 with each success, which is tracked as a
     * purchase of quantity 1. A failed request stops the run and its error is shown; buyQuantity
     * then holds the units not bought.
     */
    private void buyMultipleItems() {
        final IGIBuyItem buyItem = (IGIBuyItem) refItem;
        // This runs again on every recursive step. The indicator is hidden only on a failure or
        // after the last unit.
        showLoadingIndicator();
        if (buyItem.buyQuantity > 0) {
            String sizeID = null;
            // buyQuantity - 1 counts down as units are bought, so the picks are used from last to
            // first. When no sizes were picked, sizeID stays null.
            if (itemSizeIDs.size() > 0) sizeID = itemSizeIDs.get(buyItem.buyQuantity - 1);
            IGIManager.getInstance().buyItem(refItem.ID, sizeID, pickupFromVenue, new IGIManagerCallback() {
                @Override
                public void responseReceived(Object response, JSONObject errors) {
                    if (errors == null) {
                        if (IGIManager.getInstance().analyticsListener != null) {
                            // Each successful unit is reported as its own purchase of quantity 1,
                            // whose total equals the unit price.
                            IGIManager.getInstance().analyticsListener.trackPurchase(buyItem.ID,
                                    IGIManager.getInstance().currentUserId(),
                                    buyItem.itemId, buyItem.title, buyItem.category, buyItem.price,
                                    1, buyItem.price,
                                    "USD");
                        }
                    } else {
                        hideLoadingIndicator();
                        try {
                            // Shows the first entry of the "errors" array. If that JSON cannot be
                            // read, the error is only printed and no prompt appears.
                            IGIUtils.showPromptForTitleAndMessage("Error", (String) errors.getJSONArray("errors").get(0), getActivity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    // buyQuantity is decremented only after a success, so on a failure it still
                    // holds the units not bought.
                    buyItem.buyQuantity--;
                    buyMultipleItems();
                }
            });
        } else {
            hideLoadingIndicator();
            // Reached when buyQuantity is 0, after every request has succeeded.
            showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION, "Thanks for buying!", "You can view your items in Account History section.");
            // Pops the top back-stack entry right away, after the thanks dialog is shown.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }

    private void buyItem() {
        // The dialog blocks the screen and cannot be cancelled while the request is pending. It is
        // dismissed first in the callback, whatever the outcome.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Sending request ...", true);
        ringProgressDialog.setCancelable(false);

        String sizeID = null;
        // A single unit uses the first picked size. itemSizeIDs was cleared before this purchase,
        // so that entry is the pick from showSizeSelector; without options, sizeID stays null.
        if (itemSizeIDs.size() > 0) sizeID = itemSizeIDs.get(0);

        final IGIBuyItem buyItem = (IGIBuyItem) refItem;
        IGIManager.getInstance().buyItem(refItem.ID, sizeID, pickupFromVenue, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors) {
                ringProgressDialog.dismiss();
                if (errors == null) {
                    if (IGIManager.getInstance().analyticsListener != null) {
                        // A single-unit purchase is reported with quantity 1 at the unit price.
                        IGIManager.getInstance().analyticsListener.trackPurchase(buyItem.ID,
                                IGIManager.getInstance().currentUserId(),
                                buyItem.itemId, buyItem.title, buyItem.category, buyItem.price,
                                1, buyItem.price,
                                "USD");
                    }
                    showItemInteractionDialog(IGIItemInteractionDialog.ITEM_INTERACTION_DIALOG_TYPE_CONFIRMATION, "Thanks for buying!", "You can view this item in Account History section.");
                    // On success, the top back-stack entry is popped after the thanks dialog is
                    // shown.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                } else {
                    try {
                        // Shows the first message in the "errors" array. A JSON parse failure is
                        // only printed.
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) errors.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens one size picker. Picking a size records it and sends the single-unit request right
     * away.
     */
    private void showSizeSelector() {
        final IGIChooseSizeFragment sizeFragment = new IGIChooseSizeFragment();
        sizeFragment.setCallback(new IGIChooseSizeFragment.IGIChooseSizeCallback() {
            @Override
            public void optionSelected(IGIItemOptions option) {
                itemSizeIDs.add(option.ID);
                buyItem();
            }
        });

        Bundle args = new Bundle();
        args.putSerializable("BUY_ITEM", refItem);
        sizeFragment.setArguments(args);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Added on top under the "IGIChooseSizeFragment" back-stack name, the same way
        // pickMultipleSizes adds its pickers.
        fragmentTransaction.add(fragmentContainer.getId(), sizeFragment);
        fragmentTransaction.addToBackStack("IGIChooseSizeFragment");
        fragmentTransaction.commit();
    }
}
