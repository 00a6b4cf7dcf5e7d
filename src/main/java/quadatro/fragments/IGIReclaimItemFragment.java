/*
 * Lets the user reclaim an item passed as "request_item" by paying with a selected payment method.
 * The screen shows the item's gallery and title, the current card title, a link to choose another
 * card and a reclaim button. Card state and the token come from the base detail class, and
 * reloadInfo refreshes the card label after a change. After a successful request the screen
 * reports the "reclaim" action to the callback given in its constructor.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.igotitinc.igilibraryv2.R;
import com.stripe.android.CustomerSession;

import quadatro.customViews.IGIGalleryView;
import quadatro.model.IGIManager;
import quadatro.model.IGIRequestItem;
import quadatro.support.IGIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIReclaimItemFragment extends IGIBaseDetailViewFragment {

    private IGIRequestItem requestItem;

    private IGIGalleryView galleryView;

    private TextView titleTV, cardTv, addNewCardTv;

    private Button reclaimBtn;

    /**
     * Set only by the one-argument constructor, and told about a successful reclaim with a null
     * first argument and the action "reclaim".
     */
    IGIFragmentActionCallback fragmentActionCallback;

    /** Used by the framework when it makes the screen again (e.g. after a rotation). */
    public IGIReclaimItemFragment(){
    }

    public IGIReclaimItemFragment(IGIFragmentActionCallback fragmentActionCallback){
        this.fragmentActionCallback = fragmentActionCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        fragmentContainer = container;
        // The action bar gets "Reclaim" here, before the field is overwritten below with the
        // item's title, so the bar keeps showing "Reclaim".
        title = "Reclaim";
        setActionBarTitle(title);
        View view = inflater.inflate(R.layout.fragment_reclaim_item, container, false);

        if (getArguments() != null) {
            Bundle b = getArguments();
            if (b.containsKey("request_item")) {
                // There is no null check on the cast value here; if the key is absent, requestItem
                // stays null and the gallery and title setup below is skipped.
                requestItem = (IGIRequestItem) b.getSerializable("request_item");
                title = requestItem.eventItem.title;
            }
        }

        galleryView = (IGIGalleryView) view.findViewById(R.id.gallery_view);
        titleTV = (TextView) view.findViewById(R.id.title_text_view);
        cardTv = (TextView) view.findViewById(R.id.card_tv);
        addNewCardTv = (TextView) view.findViewById(R.id.add_new_card_tv);

        reclaimBtn = (Button) view.findViewById(R.id.reclaim_btn);

        if (requestItem != null) {
            galleryView.updateWithItem(requestItem.eventItem);
            galleryView.clickListener = new IGIGalleryView.IGIGalleryItemClickListener() {
                @Override
                public void imageClicked(int idx) {
                    String imageUrl = requestItem.eventItem.photos.get(idx).largeUrl;
                    IGIImageFragment fragment = new IGIImageFragment();
                    Bundle args = new Bundle();
                    args.putString("url", imageUrl);
                    fragment.setArguments(args);
                    FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    mFragmentTransaction.add(container.getId(), fragment);
                    mFragmentTransaction.addToBackStack("IGIImageFragment");
                    mFragmentTransaction.commit();
                }
            };

            titleTV.setText(requestItem.eventItem.title);
        }


        // Shows whatever card the base class currently considers selected; reloadInfo repeats this
        // after the selection changes.
        cardTv.setText(selectedPaymentMethodTitle());


        addNewCardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPaymentScreen();
            }
        });

        reclaimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doReclaim();
            }
        });

        // A Stripe customer session is started only when no default payment source is known, a
        // user is signed in and the item is not the user's own.
        if(defaultCustomerSource == null && IGIManager.getInstance().currentUser != null && !isMyItem) {
            CustomerSession.initCustomerSession(this);
        }
        return view;
    }

    private void doReclaim() {
        // Without a payment token the button tap does nothing, with no message; the token getter
        // is called again to build the request.
        if(getStripeToken() != null) {
            final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Processing ...", true);
            ringProgressDialog.setCancelable(false);
            IGIManager.getInstance().reclaimEventItem(requestItem.eventItem.ID, getStripeToken(), new IGIManagerCallback() {
                @Override
                public void responseReceived(Object response, JSONObject error) {
                    ringProgressDialog.dismiss();
                    if (error == null) {
                        // The user sees a toast first, then the callback decides what happens to
                        // this screen.
                        Toast.makeText(getContext(), "Reclaim Successful", Toast.LENGTH_SHORT).show();
                        fragmentActionCallback.clickAction(null, "reclaim");
                    } else {
                        try {
                            IGIUtils.showPromptForTitleAndMessage("Error", (String) error.getJSONArray("errors").get(0), getActivity());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    @Override
    public void reloadInfo(){
        super.reloadInfo();
        cardTv.setText(selectedPaymentMethodTitle());
    }
}
