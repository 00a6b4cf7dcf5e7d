/*
 * Runs an item detail screen: it loads an item, fills an info view with it, and handles wish list
 * toggling, owner-only video playback, full-size image and web pages, several dialogs, and
 * choosing a Stripe payment method. onCreate checks login and the user profile, and getItem
 * fetches the item (plus its transaction history once for tradable items); both end in reloadInfo.
 * While no default payment source is known, a user exists and the item is not the user's own,
 * reloadInfo starts a Stripe customer session with this fragment as key provider.
 * createEphemeralKey then builds the payment session, whose selection fetches the customer, stores
 * the default source, registers it with the backend and reloads. refItem, defaultCustomerSource,
 * transactions and one shared progress dialog tie these steps together, and the manager-wide
 * payment result callback is claimed in onCreate and onViewCreated and released in onDestroy.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.igotitinc.igilibraryv2.R;
import com.stripe.android.CustomerSession;
import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;
import com.stripe.android.PaymentSession;
import com.stripe.android.PaymentSessionConfig;
import com.stripe.android.PaymentSessionData;
import com.stripe.android.StripeError;
import com.stripe.android.model.Card;
import com.stripe.android.model.Customer;
import com.stripe.android.model.CustomerSource;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceCardData;

import quadatro.adapters.IGIItemInfoAdapter;
import quadatro.customViews.IGIGalleryView;
import quadatro.customViews.IGIItemInfoView;
import quadatro.dialogs.IGIItemInteractionDialog;
import quadatro.dialogs.IGIRecommendedItemDialog;
import quadatro.dialogs.IGISwitchDialog;
import quadatro.model.IGIBuyItem;
import quadatro.model.IGIItem;
import quadatro.model.IGIManager;
import quadatro.model.IGIRecommendedItem;
import quadatro.model.IGITransaction;
import quadatro.support.IGIUtils;
import quadatro.support.WishListAPICallback;
import quadatro.webservices.IGIWebServicesCallback;
import quadatro.webservices.IGIWebServicesClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

/**
 * This is Base Detail view for Items.
 */
public class IGIBaseDetailViewFragment extends IGIBaseFragment  implements EphemeralKeyProvider {


    /**
     * Empty until getTransactions succeeds. While it stays empty, showTransactionsScreen does
     * nothing, and getItem asks for history only when it is still empty, so reloading the item
     * does not fetch the history again.
     */
    public ArrayList<IGITransaction> transactions = new ArrayList<IGITransaction>();
    TextView addWishListText;

    /**
     * reloadInfo writes the item's watch count here, so it must be set before reloadInfo runs with
     * a loaded item.
     */
    TextView watchCountText;
    /**
     * Set to the hosting activity in onCreate.
     */
    public Context context;
    /**
     * Null until createEphemeralKey succeeds and calls setupPaymentSession. Before that,
     * showSelectPaymentScreen does nothing, while the registered result callback dereferences it.
     */
    private PaymentSession mPaymentSession;
    /**
     * The exact instance this fragment registered with the manager. onViewCreated can hand it
     * back, and onDestroy compares it by identity before clearing.
     */
    private IGIOnActivityResultCallback paymentSessionResultCallback;
    /**
     * The customer's default source after a payment selection, or null. Null makes
     * selectedPaymentMethodTitle show the card prompt and lets reloadInfo start a customer
     * session. It is cleared again when the backend rejects the source.
     */
    public CustomerSource defaultCustomerSource;
    public IGIItemInteractionDialog itemInteractionDialog;
    public IGIRecommendedItemDialog recommendedItemDialog;

    /**
     * Holds the default source id taken from the last customer retrieval, not a separately created
     * token.
     */
    private String StripeToken = null;


    /**
     * Used by getItem and by both wish list calls.
     */
    public String itemID;
    public String eventID;
    public String eventName;

    /**
     * Passed to the info view, and when true it stops reloadInfo from starting a payment customer
     * session.
     */
    public boolean isMyItem = false;
    /**
     * Written by the segmented control in showConfirmationPromptWithTitle and read by whatever OK
     * listener the caller passes in.
     */
    public boolean pickupFromVenue = false;
    /**
     * Null until getItem succeeds. reloadInfo skips the view update while it is null, but the
     * click handlers set up in onViewCreated read it directly.
     */
    public IGIItem refItem;
    /**
     * One progress dialog shared by showLoadingIndicator, createEphemeralKey and the payment
     * callbacks. The isAdded checks around it keep it from being shown twice or dismissed when it
     * is not showing.
     */
    private IGIProgressDialogFragment mProgressDialogFragment = IGIProgressDialogFragment.newInstance("Loading...");
    public IGIItemInfoView infoView;
    /**
     * Its id is the target container for every image, web, history and detail fragment this screen
     * opens.
     */
    public ViewGroup fragmentContainer = null;

    /**
     * A signed-out user gets the sign-up prompt, and a signed-in user without a loaded profile has
     * it fetched; either path ends in reloadInfo. When the profile is already present, nothing is
     * reloaded here and the item load drives the first refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * Setting context to getActivity
         */
        context = getActivity();


        /*
         * Checking for IGIManager to make sure user is Logged in.
         */
        if (IGIManager.getInstance().needsLogin()) {
            // Info is reloaded only after a successful sign-up; a failed sign-up leaves the screen
            // unchanged.
            showLoginSignUpPrompt(new IGISignUpFragment.IGISignUpCallback() {
                @Override
                public void onFinished(boolean success) {
                    if (success) {
                        reloadInfo();
                    }
                }
            });
        } else {
            /*
             * Checking for IGIManager User.
             */
            if (IGIManager.getInstance().currentUser == null) {

                /*
                 * Getting user profile from IGIManager
                 */
                IGIManager.getInstance().getUserProfile(new IGIManagerCallback() {
                    // reloadInfo runs whether or not the profile request reported errors, because
                    // the callback does not inspect them.
                    @Override
                    public void responseReceived(Object response, JSONObject errors) {

                        /*
                         * Reloading Info
                         */
                        reloadInfo();
                    }
                });
            }
        }

        /*
         * Setting this fragment to receive Payment session Result (again whenever its view comes
         * back, see onViewCreated)
         */
        IGIManager.getInstance().onPaymentSessionResultCallback = paymentSessionResultCallback = new IGIOnActivityResultCallback() {
            // Forwards Stripe activity results to the session, so it relies on setupPaymentSession
            // having already run.
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                mPaymentSession.handlePaymentData(requestCode, resultCode, data);
            }
        };

        /*
         * Setting menu
         */
        setHasOptionsMenu(true);


    }

    /**
     * Re-registers the result callback every time the view is created, then wires the info view's
     * clicks; nothing is wired if the layout has no info view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A detail screen opened over this one took the payment results; they come back here.
        IGIManager.getInstance().onPaymentSessionResultCallback = paymentSessionResultCallback;

        setFragmentContainer(fragmentContainer);

        infoView = view.findViewById(R.id.info_view);

        if (infoView != null) {
            // Row 1 of section 0 opens transaction history, only for tradable items. Any row of
            // section 2 opens payment method selection, and other sections do nothing. For
            // example, a tap on section 0, row 0 is ignored.
            infoView.setOnClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    IGIItemInfoAdapter.InfoItem item = (IGIItemInfoAdapter.InfoItem) parent.getItemAtPosition(position);
                    if (item != null) {
                        if (item.section == 0) {
                            if (item.row == 1) {
                                if (refItem.isTradable()) {
                                    showTransactionsScreen();
                                }
                            }
                        } else if (item.section == 2) {
                            showSelectPaymentScreen();
                        }
                    }
                }
            });

            // Tapping gallery image i opens photo i's large URL in an image fragment. It is added
            // over this screen and put on the back stack, so Back returns here.
            infoView.imageClickListener = new IGIGalleryView.IGIGalleryItemClickListener() {
                @Override
                public void imageClicked(int index) {
                    String url = refItem.photos.get(index).largeUrl;
                    IGIImageFragment newFragment = new IGIImageFragment();
                    Bundle args = new Bundle();
                    args.putString("url", url);
                    newFragment.setArguments(args);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(fragmentContainer.getId(), newFragment);
                    transaction.addToBackStack("IGIImageFragment");
                    transaction.commit();
                }
            };

            // Shows the item's own info title and message as a prompt.
            infoView.setItemTypeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IGIUtils.showPromptForTitleAndMessage(refItem.infoTitle, refItem.infoMessage, getActivity());
                }
            });

            // Does nothing when the item has no photo matching image.
            infoView.setPhotoMatchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (refItem.photoMatchingImage != null) {
                        String url = refItem.photoMatchingImage.largeUrl;


                        IGIImageFragment newFragment = new IGIImageFragment();
                        Bundle args = new Bundle();
                        args.putString("url", url);
                        newFragment.setArguments(args);

                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.add(fragmentContainer.getId(), newFragment);
                        transaction.addToBackStack("IGIImageFragment");
                        transaction.commit();
                    }
                }
            });

            // Opens the certificate image when the item has one; otherwise it shows a fixed
            // explanation of the certification stickers.
            infoView.setVerifiedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (refItem.authenticityCertificate != null) {
                        String url = refItem.authenticityCertificate.largeUrl;


                        IGIImageFragment newFragment = new IGIImageFragment();
                        Bundle args = new Bundle();
                        args.putString("url", url);
                        newFragment.setArguments(args);

                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.add(fragmentContainer.getId(), newFragment);
                        transaction.addToBackStack("IGIImageFragment");
                        transaction.commit();
                    } else {
                        IGIUtils.showPromptForTitleAndMessage("Acme Certification",
                                "This item is certified by Acme and/or the team, and includes matching tamper-evident stickers on the item and the certificate.  Please enter the code visible on the sticker into the Acme database to verify authenticity.",
                                getContext());
                    }
                }
            });

            // Shows a fixed explanation of tradable items and how delivery is claimed.
            infoView.setDigitalOrTradableClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IGIUtils.showPromptForTitleAndMessage("Tradable Item",
                            "This item can be sold on the Acme Marketplace prior to its physical delivery. If you wish to offer the item for sale, please go to acme.example/marketplace. To initiate shipment of your item, please click the Claim Delivery link in your confirmation email, or tap the Claim Utility button viewable in the detail screen accessible in the Account History module of this app feature.",
                            getActivity());
                }
            });

        }
    }

    /*
     * Getting item transcations from api
     */
    private void getTransactions() {
        // Looks up history by item id, digital item id and SKU id. The result replaces the list
        // only when there are no errors, so a failure leaves any earlier list in place.
        IGIManager.getInstance().getTransactionHistoryWithItemId(refItem.itemId, refItem.digitalItemId, refItem.getSkuId(), 0L, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors) {
                if (errors == null) {
                    transactions = (ArrayList<IGITransaction>) response;
                }
            }
        });

    }

    /*
     * Presenting screen for user transactions
     */
    private void showTransactionsScreen() {
        // With no history loaded, the tap is silently ignored.
        if (transactions.size() > 0) {
            IGITransactionHistoryFragment newFragment = IGIManager.getInstance().getTransactionHistoryFragment(transactions);

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

            // The entering fragment slides in from the right and slides back out to the right when
            // popped.
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);

            transaction.add(fragmentContainer.getId(), newFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clears every menu item on each preparation, so this screen shows no options items even
        // though onCreate enables the options menu.
        menu.clear();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels the info view's timer when the screen stops, if the view and timer exist.
        if (infoView != null) {
            if (infoView.timer != null) {
                infoView.timer.cancel();
            }
        }

    }

    /**
     * Stops the item's event listening, then clears the manager's payment callback only if it is
     * still this fragment's. Another detail screen opened on top may have registered its own
     * callback, and that one must stay.
     */
    @Override
    public void onDestroy() {
        if (refItem != null) {
            refItem.unbindEventListening();
        }
        // Payment results must not reach a destroyed screen.
        if (IGIManager.getInstance().onPaymentSessionResultCallback == paymentSessionResultCallback) {
            IGIManager.getInstance().onPaymentSessionResultCallback = null;
        }
        super.onDestroy();
    }

    /**
     * Adds nothing beyond super; the payment session gets its results through the manager callback
     * set in onCreate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    /*
     * Method to get item from APIs by provided identifiers.
     */
    protected void getItem(String typeCode) {

        /*
         * Get item from API.
         */
        IGIManager.getInstance().getItemDetail(itemID, typeCode, new IGIManagerCallback() {
            // On success the item is stored first, because getTransactions reads its ids. History
            // is fetched only for a tradable item with no history yet, and then the views are
            // refreshed. On failure the first message in the "errors" array is shown, and a
            // malformed error body is only printed.
            @Override
            public void responseReceived(Object response, JSONObject errors) {
                if (errors == null) {
                    refItem = (IGIItem) response;

                    /*
                     * If item is tradable and we need to show transactions history.
                     */
                    if (refItem.isTradable() && transactions.size() == 0) {
                        getTransactions();
                    }
                    /*
                     * Reloading item information
                     */
                    reloadInfo();
                } else {
                    try {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) errors.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }



    /**
     * Opens a web view fragment with the given URL and title over this screen, with Back returning
     * here.
     */
    public void loadWebUrl(String url, String title) {

        IGIWebViewFragment newFragment = new IGIWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        newFragment.setArguments(args);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        transaction.add(fragmentContainer.getId(), newFragment);
        transaction.addToBackStack("IGIWebViewFragment");
        transaction.commit();
    }


    /**
     * Runs pending transactions at once so isAdded is already true on return, and a quick second
     * call does not show the dialog again.
     */
    public void showLoadingIndicator() {
        if (!mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.show(getActivity().getFragmentManager(), "progress");
            getActivity().getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Safe to call when nothing is showing, since it checks isAdded first.
     */
    public void hideLoadingIndicator() {
        if (mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.dismiss();
        }
    }

    /*
     * Showing a switch dialog where user can select his choice based on title
     */
    public void showConfirmationPromptWithTitle(String title, String message, final View.OnClickListener okClickListener) {

        // The dialog is shown before its segmented control is set up. The ship or pickup choice
        // appears only when the item allows pickup options.
        final IGISwitchDialog switchDialog = new IGISwitchDialog(getContext(), title, message);

        switchDialog.show();

        if (!refItem.shouldHidePickupOptions()) {
            switchDialog.segmentedControl.setVisibility(View.VISIBLE);
            switchDialog.segmentedControl.useDefaultAdapter();
            String[] headTitles = {"Ship Home", "Pick-up"};
            switchDialog.segmentedControl.addSegments(headTitles);
            // The first segment is preselected, and pickupFromVenue is reset to match it, so a
            // choice left in an earlier dialog does not carry over. When pickup options are hidden,
            // the field keeps whatever value it had before.
            switchDialog.segmentedControl.setSelectedSegment(0);
            pickupFromVenue = false;
            switchDialog.segmentedControl.addOnSegmentSelectListener(new OnSegmentSelectedListener() {
                @Override
                public void onSegmentSelected(SegmentViewHolder view, boolean clicked, boolean changed) {
                    // Selecting column 0 ("Ship Home") gives false. Any other callback, such as
                    // selecting column 1 ("Pick-up"), gives true. For example, tapping Pick-up and
                    // then Ship Home ends with false.
                    if (view.getColumn() == 0 && view.isSelected()) {
                        pickupFromVenue = false;
                    } else {
                        pickupFromVenue = true;
                    }
                }
            });


        } else {
            switchDialog.segmentedControl.setVisibility(View.GONE);
        }

        // Runs the caller's listener before dismissing, so the listener sees the final
        // pickupFromVenue value while the dialog is still open.
        switchDialog.okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okClickListener.onClick(v);
                switchDialog.dismiss();
            }
        });

    }

    /*
     * Showing a ItemInteraction dialog where user can select his choice based on title and message
     */
    public void showItemInteractionDialog(int type, String title, String message) {
        // The dialog opens with no action on its button.
        showItemInteractionDialog(type, title, message, null);

    }

    /*
     * Showing a ItemInteraction dialog where user can select his choice based on title, message and item
     */
    public void showItemInteractionDialog(int type, String title, String message, View.OnClickListener listener) {
        // Only one interaction dialog is kept. A visible earlier one is dismissed, and the field
        // is replaced by the new dialog.
        if (itemInteractionDialog != null && itemInteractionDialog.isShowing()) {
            itemInteractionDialog.dismiss();
        }

        itemInteractionDialog = new IGIItemInteractionDialog(getActivity(), type);

        itemInteractionDialog.show();

        itemInteractionDialog.update(title, message);

        // When no listener is given, this method puts no click handler on the button.
        if (listener != null) {
            itemInteractionDialog.getBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, so the listener can open another dialog without this one
                    // staying on screen.
                    itemInteractionDialog.dismiss();
                    listener.onClick(v);
                }
            });
        }

    }

    /*
     * Showing a RecommendedItemRecommended dialog where user can select his choice based on item
     */
    public void showRecommendedItemDialog(final IGIRecommendedItem recommendedItem) {
        // Closes both kinds of dialog so the recommendation is the only one visible.
        if (itemInteractionDialog != null && itemInteractionDialog.isShowing()) {
            itemInteractionDialog.dismiss();
        }

        if (recommendedItemDialog != null && recommendedItemDialog.isShowing()) {
            recommendedItemDialog.dismiss();
        }

        recommendedItemDialog = new IGIRecommendedItemDialog(getActivity());

        recommendedItemDialog.show();

        recommendedItemDialog.update(recommendedItem, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                recommendedItemDialog.dismiss();

                // Builds a buy item with only the recommended item's ID and asks the manager for
                // its detail fragment. It replaces this screen and is put on the back stack, so
                // Back brings this screen back, and onViewCreated then takes the payment callback
                // again.
                IGIBuyItem newItem = new IGIBuyItem();
                newItem.ID = recommendedItem.ID;

                IGIBaseDetailViewFragment newDetailFragment = IGIManager.getInstance().getBuyItemDetailFragmentForItem(newItem);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                transaction.replace(fragmentContainer.getId(), newDetailFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

    }

    /**
     * Does nothing until the payment session exists.
     */
    public void showSelectPaymentScreen() {
        if (mPaymentSession != null) {
            mPaymentSession.presentPaymentMethodSelection();
        }
    }

    /**
     * A card source gives brand and last four digits, so brand Visa with last4 1234 gives "Visa
     * 1234". A Source object is described by formatSourceDescription, anything else gets a fixed
     * label, and null gives the card entry prompt.
     */
    public String selectedPaymentMethodTitle() {

        if (defaultCustomerSource != null) {
            if (defaultCustomerSource.getStripePaymentSource() instanceof Card) {
                Card card = defaultCustomerSource.asCard();
                return card.getBrand() + " " + card.getLast4();
            } else if (defaultCustomerSource.getStripePaymentSource() instanceof Source) {
                return formatSourceDescription(defaultCustomerSource.asSource());
            } else {
                return "Unknown payment source";
            }
        } else {
            return "Please enter your card number";
        }
    }

    /**
     * Builds a new session each time an ephemeral key arrives, with a default config. Session
     * errors and customer lookups close the shared progress dialog that createEphemeralKey opened.
     */
    private void setupPaymentSession() {
        mPaymentSession = new PaymentSession(getActivity());
        mPaymentSession.init(new PaymentSession.PaymentSessionListener() {
            @Override
            public void onCommunicatingStateChanged(boolean isCommunicating) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Closes the progress dialog before showing the Stripe error message.
                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismiss();
                }
                IGIUtils.showPromptForTitleAndMessage("Error", errorMessage, getActivity());
            }

            @Override
            public void onPaymentSessionDataChanged(PaymentSessionData data) {
                // A selection triggers a customer fetch, and the customer's default source is used
                // rather than the selected method id. With no selection, only the progress dialog
                // is closed.
                if (data.getSelectedPaymentMethodId() != null) {
                    CustomerSession.getInstance().retrieveCurrentCustomer(
                            new CustomerSession.CustomerRetrievalListener() {
                                @Override
                                public void onCustomerRetrieved(Customer customer) {
                                    String paymentSourceId = customer.getDefaultSource();
                                    // A customer without a default source changes nothing here.
                                    if (paymentSourceId == null) {
                                        return;
                                    }

                                    // Stored before the backend call so reloadInfo can show its
                                    // title. sendStripeTokenToBackend clears it again if the
                                    // backend rejects it.
                                    defaultCustomerSource = customer.getSourceById(paymentSourceId);

                                    //Set Token
                                    setStripeToken(paymentSourceId);

                                    sendStripeTokenToBackend(paymentSourceId);

                                }

                                @Override
                                public void onError(
                                        int errorCode, String errorMessage, StripeError stripeError) {
                                    // Show localized error message
                                    if (mProgressDialogFragment.isAdded()) {
                                        mProgressDialogFragment.dismiss();
                                    }
                                    IGIUtils.showPromptForTitleAndMessage("Error", errorMessage, getActivity());
                                }
                            });


                } else {
                    // No payment method selected, so there is nothing to retrieve.
                    if (mProgressDialogFragment.isAdded()) {
                        mProgressDialogFragment.dismiss();
                    }
                }
            }
        }, new PaymentSessionConfig.Builder().build());
    }


    /**
     * A "card" source gives brand and last four digits; any other source returns its type name
     * unchanged.
     */
    private String formatSourceDescription(Source source) {
        String sourceType = source.getType();
        if ("card".equals(sourceType)) {
            SourceCardData cardData = (SourceCardData) source.getSourceTypeModel();
            StringBuilder bld = new StringBuilder()
                    .append(cardData.getBrand())
                    .append(" ")
                    .append(cardData.getLast4());
            return bld.toString();
        } else {
            return source.getType();
        }
    }

    /*
     * This is a simple call to backend which will add user payment using token
     */
    private void sendStripeTokenToBackend(String paymentSourceId) {
        // Registers the source id with the backend. On success the views reload, so the new
        // payment title appears, and the analytics listener, if set, records the added payment.
        IGIManager.getInstance().addStripeCard(paymentSourceId, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors) {
                if (mProgressDialogFragment.isAdded()) {
                    mProgressDialogFragment.dismiss();
                }
                if (errors == null) {
                    reloadInfo();

	                if( IGIManager.getInstance().analyticsListener != null ) {
		                IGIManager.getInstance().analyticsListener.trackAddPayment( IGIManager.getInstance().currentUserId() );
	                }
                } else {
                    // The source was not added, so it is not shown as the selected one.
                    defaultCustomerSource = null;
                    try {
                        // Logs and shows the first message in the "errors" array; a malformed
                        // error body is only printed.
                        Log.e("STRIPE_TOKEN", (String) errors.getJSONArray("errors").get(0));
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) errors.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * With an item loaded, this sets the title and watch count and refreshes the info view. The
     * view gets the payment title and a sponsor link handler, and the header gets the wish list
     * toggle and an ownership check. The customer-session check below runs even with no item
     * loaded.
     */
    public void reloadInfo() {

        if( refItem != null ) {

            this.title = refItem.title;

            this.setActionBarTitle( this.title );

            watchCountText.setText( refItem.itemWatchCount );

            infoView.updateWithItem( refItem, this.isMyItem, selectedPaymentMethodTitle(), new View.OnClickListener() {
	            @Override
	            public void onClick( View v ) {
		            // Items without a sponsor ignore the tap.
		            if( refItem.sponsor != null ) {
			            loadWebUrl( refItem.sponsor.url, refItem.sponsor.name );
		            }
	            }
            } );

		    infoView.updateItemInfoHeader( refItem, wishListClick, new View.OnClickListener() {
			    @Override
			    public void onClick( View v ) {
				    checkAssetOwnership();
			    }
		    } );
        }

        // While no default source is known, each reload with a signed-in user on someone else's
        // item starts a customer session again. That session calls createEphemeralKey on this
        // fragment.
        if( defaultCustomerSource == null && IGIManager.getInstance().currentUser != null && !isMyItem ) {
            CustomerSession.initCustomerSession(this);
        }
    }

    /**
     * Shows a blocking, non-cancelable progress dialog while it asks whether the user owns the
     * item's SKU. On true, the item's asset URL opens with ACTION_VIEW as video/mp4; on false, a
     * locked-content message is shown; on error, the first error message is shown.
     */
    private void checkAssetOwnership() {
		final ProgressDialog ringProgressDialog = ProgressDialog.show(getContext(), "Please wait ...", "Sending Request ...", true);
		ringProgressDialog.setCancelable(false);
		IGIManager.getInstance().isOwnerOfDigitalAssetWithSkuId(refItem.getSkuId(), new IGIManagerCallback() {
			@Override
			public void responseReceived(Object response, JSONObject errors) {
				ringProgressDialog.dismiss();
				try {
					if (errors == null) {

						boolean canAccess = (Boolean) response;
						if (canAccess) {

							String actualUrl = refItem.actualAssetUrl;
							Intent video = new Intent(Intent.ACTION_VIEW);
							video.setDataAndType(Uri.parse(actualUrl), "video/mp4");
							startActivity(video);
						} else {
							IGIUtils.showPromptForTitleAndMessage("Sorry", "Locked content accessible only to owner.", getContext());
						}
					} else {
						IGIUtils.showPromptForTitleAndMessage("Error", (String) errors.getJSONArray("errors").get(0), getContext());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }


    /**
     * Shows the shared progress dialog, then requests a key from the backend using the current
     * user's access token, so a current user must exist. reloadInfo checks this before starting
     * the session. On success the whole response JSON, as a string, goes to Stripe and the payment
     * session is built; the dialog stays open until a payment callback closes it. On error the
     * dialog closes and the first error message is shown.
     */
    @Override
    public void createEphemeralKey(String apiVersion, final EphemeralKeyUpdateListener keyUpdateListener) {

        if (!mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.show(getActivity().getFragmentManager(), "progress");
            getActivity().getFragmentManager().executePendingTransactions();
        }

        String signedToken = IGIManager.getInstance().currentUser.accessToken;

        IGIWebServicesClient.getInstance().createStripeEphemeralKey(signedToken, apiVersion, new IGIWebServicesCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors, int statusCode) {
                if (errors == null) {

                    JSONObject responseJSON = (JSONObject) response;

                    String generatedKey = responseJSON.toString();

                    keyUpdateListener.onKeyUpdate(generatedKey);

                    setupPaymentSession();

                } else {

                    if (mProgressDialogFragment.isAdded()) {
                        mProgressDialogFragment.dismiss();
                    }
                    try {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) errors.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }



    /**
     * Toggles the wish list state from refItem.isWishlist. The callback then stores the reported
     * state on the item and updates the gallery icon.
     */
    public View.OnClickListener wishListClick = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {

            WishListAPICallback wishListCallback = new WishListAPICallback() {
                @Override
                public void onWishListResponse( boolean inMyWishList ) {
                    refItem.isWishlist = inMyWishList;
	                infoView.galleryView.setWishListIcon(inMyWishList);
                }
            };

            if( refItem.isWishlist ) {
                removeFromWishList( wishListCallback );
            }
            else {
                addToWishList( wishListCallback );
            }
        }
    };

    /**
     * Shows a blocking dialog while adding itemID. Success reports true. An error shows its
     * message and reports false, so the item stays marked as not wished.
     */
    public void addToWishList(final WishListAPICallback callback) {

        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Processing ...", true);
        ringProgressDialog.setCancelable(false);

        IGIManager.getInstance().addToWishList(itemID, new IGIManagerCallback() {

            @Override
            public void responseReceived(Object response, JSONObject errors) {

                ringProgressDialog.dismiss();

                if( errors == null ) {
                    Toast.makeText( getContext(), "Added to WishList", Toast.LENGTH_SHORT ).show();
                    callback.onWishListResponse( true );
                }
                else {
                    try {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) errors.getJSONArray("errors").get(0), getActivity());
                        callback.onWishListResponse( false );
                    }
                    catch( JSONException e ) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Mirror of addToWishList: success reports false, and an error reports true so the item stays
     * marked as wished.
     */
    public void removeFromWishList(final WishListAPICallback callback) {

        final ProgressDialog ringProgressDialog = ProgressDialog.show( getActivity(), "Please wait ...", "Processing ...", true );
        ringProgressDialog.setCancelable( false );

        IGIManager.getInstance().removeFromWishList( itemID, new IGIManagerCallback() {

            @Override
            public void responseReceived( Object response, JSONObject errors ) {

                ringProgressDialog.dismiss();

                if( errors == null ) {
                    Toast.makeText( getContext(), "Removed from WishList", Toast.LENGTH_SHORT ).show();
                    callback.onWishListResponse( false );
                }
                else {
                    try {
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) errors.getJSONArray("errors").get(0), getActivity());
                        callback.onWishListResponse( true );
                    }
                    catch( JSONException e ) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Returns the default source id set during the last customer retrieval, or null before any.
     */
    public String getStripeToken() {
        return StripeToken;
    }

    public void setStripeToken(String token) {
        StripeToken = token;
    }
}
