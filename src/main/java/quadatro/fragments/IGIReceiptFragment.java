/*
 * Shows the receipt for one purchased item passed in the "request_item" argument. It fills in the
 * gallery, title, size or edition, SKU, shipping details and a price breakdown formatted as dollar
 * amounts. For tradable items, onCreate starts an asynchronous history request that fills the
 * shared transactions list, and the options menu later opens that list as a history screen.
 * onCreateView wires an offer button and a delivery-claim button, shown by tradability, claim
 * state and a shipment status other than "refunded". Tapping locked gallery content runs an
 * ownership check before opening the asset as a video. Each follow-on screen is added over the
 * same container and pushed on the back stack, so Back returns here.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.igotitinc.igilibraryv2.R;

import quadatro.customViews.IGIGalleryView;
import quadatro.dialogs.IGISwitchDialog;
import quadatro.model.IGIManager;
import quadatro.model.IGIRequestItem;
import quadatro.model.IGITransaction;
import quadatro.support.IGIUtils;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIReceiptFragment extends IGIBaseFragment {


    private IGIGalleryView galleryView;

    private TextView titleTV, sizeTitleTV, sizeTV, shipmentAddressTitleTV, shipmentAddressTV, shipmentStatusTitleTV, shipmentStatusTV, itemPriceTV,
            discountTV, shippingCostTV, itemTaxTV, shipmentTaxTV, ccProcessingFeeTV, totalCostTV, skuTV;

    private Button claimButton, offerButton;
    private IGIRequestItem requestItem;
    /**
     * Starts empty and is replaced as a whole when the history request succeeds; until then, or
     * after a failed request, the menu action does nothing because showTransactionsScreen needs at
     * least one entry.
     */
    public ArrayList<IGITransaction> transactions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle b = getArguments();
            if (b.containsKey("request_item")) {
                // requireNonNull throws if the key is present but maps to null, so a receipt is
                // never built around a null item once the key exists.
                requestItem = (IGIRequestItem) Objects.requireNonNull(b.getSerializable("request_item"));
                title = requestItem.eventItem.title;

                // The menu is enabled only for tradable items, so the menu handlers below can only
                // run for those items.
                if(requestItem.eventItem.isTradable()){
                    getTransactions();
                    setHasOptionsMenu(true);
                }
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.receipt, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item opens the history, because the selected item's id is never checked.
        showTransactionsScreen();
        return super.onOptionsItemSelected(item);
    }

    //region navigation
    private void getTransactions() {
        // Tradable physical items send null for the digital id, while other items send their
        // digitalItemId. The callback runs later, so transactions may still be empty when the menu
        // is first shown.
        IGIManager.getInstance().getTransactionHistoryWithItemId(requestItem.eventItem.itemId, requestItem.eventItem.isTradablePhysicalItem ? null : requestItem.eventItem.digitalItemId, requestItem.eventItem.getSkuId(),0L, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error) {
                if(error == null){
                    // Unchecked cast that relies on the manager delivering an ArrayList of
                    // transactions on success; on error the previous list is kept.
                    transactions =  (ArrayList<IGITransaction>) response;
                }
            }
        });

    }

    private void showTransactionsScreen() {
        if (transactions.size() > 0) {
            IGITransactionHistoryFragment transactionHistoryFragment = IGIManager.getInstance().getTransactionHistoryFragment(transactions);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
            ft.add(fragmentContainer.getId(), transactionHistoryFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Kept so that screens opened later from callbacks can be added to the same container id.
        fragmentContainer = container;
        View view = inflater.inflate(R.layout.fragment_igireceipt, container, false);

        galleryView = (IGIGalleryView) view.findViewById(R.id.gallery_view);
        titleTV = (TextView) view.findViewById(R.id.title_text_view);
        sizeTitleTV = (TextView) view.findViewById(R.id.size_title_text_view);
        sizeTV = (TextView) view.findViewById(R.id.size_text_view);
        skuTV = (TextView) view.findViewById(R.id.sku_text_view);
        shipmentAddressTitleTV = (TextView) view.findViewById(R.id.shipment_title_text_view);
        shipmentAddressTV = (TextView) view.findViewById(R.id.shipment_text_view);
        shipmentStatusTitleTV = (TextView) view.findViewById(R.id.ship_status_title_text_view);
        shipmentStatusTV = (TextView) view.findViewById(R.id.ship_status_text_view);
        itemPriceTV = (TextView) view.findViewById(R.id.item_price_text_view);
        discountTV = (TextView) view.findViewById(R.id.discount_text_view);
        shippingCostTV = (TextView) view.findViewById(R.id.shipment_cost_text_view);
        itemTaxTV = (TextView) view.findViewById(R.id.item_tax_text_view);
        shipmentTaxTV = (TextView) view.findViewById(R.id.shipment_tax_text_view);
        ccProcessingFeeTV = (TextView) view.findViewById(R.id.cc_processing_text_view);
        totalCostTV = (TextView) view.findViewById(R.id.total_price_text_view);
        claimButton = (Button) view.findViewById(R.id.claim_btn);
        offerButton = (Button) view.findViewById(R.id.offer_btn);


        // Offers are shown only for a tradable item that is not yet claimed and whose shipment
        // status is not exactly "refunded"; otherwise the button is removed from the layout.
        if(requestItem.eventItem.isTradable() && !requestItem.claimed && ! requestItem.shipmentStatus().equals("refunded")){
            offerButton.setVisibility(View.VISIBLE);
            offerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IGIItemOfferFragment fragment = IGIManager.getInstance().getItemOfferFragment(requestItem);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
                    ft.add(container.getId(), fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
        }
        else {
            offerButton.setVisibility(View.GONE);
        }

        // Delivery claims need a tradable physical item, which is stricter than the offer check
        // above; the other two conditions are the same.
        if(requestItem.eventItem.isTradablePhysicalItem && !requestItem.claimed && ! requestItem.shipmentStatus().equals("refunded")) {
            claimButton.setVisibility(View.VISIBLE);
            claimButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final IGISwitchDialog dialog = new IGISwitchDialog(getContext(), "Are you sure you want delivery of this item?",
                            "You will no longer be able to sell, transfer or gift this item on our platform. YOU WILL BE CHARGED FOR SHIPPING & HANDLING AND ALL RELEVANT SHIPPING TAXES.", false);
                    dialog.show();

                    // The dialog's confirm button is rewired after show, and processItemDelivery
                    // starts before the dialog is dismissed.
                    dialog.okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processItemDelivery();
                            dialog.dismiss();
                        }
                    });
                }
            });

        }
        else{
            claimButton.setVisibility(View.GONE);
        }


        if (requestItem != null) {
            galleryView.updateWithItem(requestItem.eventItem);
            galleryView.clickListener = new IGIGalleryView.IGIGalleryItemClickListener() {
                @Override
                public void imageClicked(int idx) {
                    // idx indexes the item's photo list, and the large-size URL of that photo is
                    // handed to the image screen under the "url" key.
                    String imageUrl = requestItem.eventItem.photos.get(idx).largeUrl;
                    IGIImageFragment fragment = new IGIImageFragment();
                    Bundle args = new Bundle();
                    args.putString("url", imageUrl);
                    fragment.setArguments(args);
                    FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    mFragmentTransaction.add(container.getId(), fragment);
                    // Named back-stack entry, unlike the unnamed entries used by the other
                    // screens.
                    mFragmentTransaction.addToBackStack("IGIImageFragment");
                    mFragmentTransaction.commit();
                }
            };

            galleryView.setOnClickLockedContentListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAssetOwnership();
                }
            });
            titleTV.setText(requestItem.eventItem.title);
            sizeTV.setText(requestItem.selectedSizeOptionTitle());
            skuTV.setText(requestItem.eventItem.getSkuId());
            // Digital items that are not packages relabel the size row as "Edition:" and hide both
            // shipment rows. Venue pickups show "N/A" as the status, and everything else shows the
            // item's shipment status.
            if (requestItem.eventItem.isDigital && !requestItem.eventItem.isPackage) {
                sizeTitleTV.setText("Edition:");
                sizeTV.setText(requestItem.eventItem.assetIndexInfo());
                shipmentAddressTitleTV.setVisibility(View.GONE);
                shipmentAddressTV.setVisibility(View.GONE);
                shipmentStatusTitleTV.setVisibility(View.GONE);
                shipmentStatusTV.setVisibility(View.GONE);
            } else if (requestItem.pickupFromVenue) {
                shipmentStatusTV.setText("N/A");
            } else {
                shipmentStatusTV.setText(requestItem.shipmentStatus());
            }
            // The address text is still set when its row is hidden above; a null address string
            // shows "N/A".
            if (requestItem.shipmentAddressString() != null) {
                shipmentAddressTV.setText(requestItem.shipmentAddressString());
            } else {
                shipmentAddressTV.setText("N/A");
            }

            // Each amount is formatted to two decimals with a dollar sign, e.g. an item price of
            // 12.5 gives "$12.50" and a discount of 2 gives "-$2.00".
            itemPriceTV.setText(String.format("$%.2f", requestItem.itemPrice()));
            discountTV.setText(String.format("-$%.2f", requestItem.discount()));
            shippingCostTV.setText(String.format("$%.2f", requestItem.shipmentCost()));
            itemTaxTV.setText(String.format("$%.2f", requestItem.taxAmount()));
            shipmentTaxTV.setText(String.format("$%.2f", requestItem.shipmentTaxAmount()));
            ccProcessingFeeTV.setText(String.format("$%.2f", requestItem.ccProcessingFee()));
            totalCostTV.setText(String.format("$%.2f", requestItem.chargedAmount()));
        }
        return view;
    }

    private void processItemDelivery() {
        // Modal spinner that cannot be cancelled, so the user cannot act again until the callback
        // dismisses it on either outcome.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Loading ...", true);
        ringProgressDialog.setCancelable(false);
        IGIManager.getInstance().claimUtility(requestItem.eventItem.ID, requestItem.eventItem.getSkuId(),new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error) {
                ringProgressDialog.dismiss();
                if (error == null) {
                    // On success the receipt leaves the screen at once by popping the top
                    // back-stack entry.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                } else {
                    try {
                        // Only the first entry of the error's "errors" array is shown; if that
                        // array is missing, the JSONException is printed and no prompt appears.
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void checkAssetOwnership() {
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getContext(), "Please wait ...", "Sending Request ...", true);
        ringProgressDialog.setCancelable(false);
        IGIManager.getInstance().isOwnerOfDigitalAssetWithSkuId(requestItem.eventItem.getSkuId(),new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject error) {
                ringProgressDialog.dismiss();
                try {
                    if (error != null) {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getContext());
                    } else {
                        // The response is unboxed as a Boolean. If true, actualAssetUrl is handed
                        // to any app that can view "video/mp4"; if false, a locked-content notice
                        // is shown.
                        if ((boolean) response) {
                            String url = requestItem.eventItem.actualAssetUrl;
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.parse(url), "video/mp4");
                            startActivity(i);
                        } else {
                            IGIUtils.showPromptForTitleAndMessage("Sorry", "Locked content accessible only to owner.", getContext());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
