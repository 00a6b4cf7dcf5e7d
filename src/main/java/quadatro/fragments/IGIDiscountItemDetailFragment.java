/*
 * Shows one discount item and lets a logged-in user claim it. The item is loaded by the "item_id"
 * argument. The claim button first needs a current user, and shows a login prompt that reloads the
 * item on success. It then checks that the offer is still open. claimDiscount sends the claim
 * request behind a blocking progress dialog and shows either a success prompt or the first server
 * error.
 */
package quadatro.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIDiscountItem;
import quadatro.model.IGIManager;
import quadatro.support.IGIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IGIDiscountItemDetailFragment extends IGIBaseDetailViewFragment {

    Button claimBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the base-class field, as the other detail screens do.
        fragmentContainer = container;
        View rootView = inflater.inflate(R.layout.fragment_i_g_i_discount_item_detail, container, false);

        // Without an "item_id" argument, nothing is loaded.
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey("item_id")) {
                this.itemID = args.getString("item_id");
            }
        }

        watchCountText = rootView.findViewById(R.id.text_item_views);

        claimBtn = rootView.findViewById(R.id.claim_btn);
        claimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no logged-in user, the claim waits for login. A successful login reloads
                // the item instead of claiming it, so the user taps again to claim.
                if (IGIManager.getInstance().currentUser == null) {
                    showLoginSignUpPrompt(new IGISignUpFragment.IGISignUpCallback() {
                        @Override
                        public void onFinished(boolean loginSuccess) {
                            if (loginSuccess) {
                                reloadInfo();
                            }
                        }
                    });
                } else {
                    // Taps before the item has loaded are ignored.
                    if (refItem != null) {
                        IGIDiscountItem discountItem = (IGIDiscountItem) refItem;
                        // The server is only asked when isOpen() reports the offer as open. A
                        // closed offer only gets a local "Offer has ended." prompt.
                        if (discountItem.isOpen()) {
                            claimDiscount();
                        } else {
                            IGIUtils.showPromptForTitleAndMessage("", "Offer has ended.", getContext());
                        }
                    }
                }
            }

        });

        if (itemID != null) {
            getItem();
        }

        return rootView;
    }

    private void getItem() {
        // Loads refItem through the base-class getItem overload, using this screen's fixed
        // argument.
        getItem("7");
    }

    private void claimDiscount() {
        // The non-cancelable dialog blocks repeat taps until the response arrives. It is dismissed
        // first in the callback, whatever the outcome.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait ...", "Sending request ...", true);
        ringProgressDialog.setCancelable(false);

        IGIManager.getInstance().claimDiscount(refItem.ID, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors) {
                ringProgressDialog.dismiss();
                if (errors == null) {
                    IGIUtils.showPromptForTitleAndMessage("Success!", "Discount Registered", getContext());
                } else {
                    try {
                        // Shows the first entry of the "errors" array. A JSON parse failure is
                        // only printed and no prompt appears.
                        IGIUtils.showPromptForTitleAndMessage("Error", (String) errors.getJSONArray("errors").get(0), getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void reloadInfo() {
        super.reloadInfo();
    }
}
