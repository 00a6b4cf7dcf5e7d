/*
 * Offers a held tradable item for sale. onCreate reads the serialized IGIRequestItem under
 * "request_item" and builds the title from its event item. The offer button parses the entered
 * price and sends it through IGIManager.offerItem; success shows a toast and pops this screen, and
 * a failure shows the API's error message.
 */
package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIManager;
import quadatro.model.IGIRequestItem;
import quadatro.support.IGIUtils;

import org.json.JSONObject;

/**
 * Puts a tradable item the user holds ("request_item") up for sale at the price they enter.
 */
public class IGIItemOfferFragment extends IGIBaseFragment {

    private IGIRequestItem requestItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set before onCreate, since onCreateView reads requestItem and the
        // title is built from it.
        requestItem = (IGIRequestItem) getArguments().getSerializable("request_item");
        title = "Offer " + requestItem.eventItem.title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_igi_item_offer, container, false);
        ((TextView) view.findViewById(R.id.title_text_view)).setText(requestItem.eventItem.title);
        final EditText priceET = view.findViewById(R.id.price_edit_text);
        view.findViewById(R.id.offer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double price;
                // Blank or non-numeric text throws NumberFormatException and stops with a prompt.
                // Any text Double.parseDouble accepts, such as "12.5", is sent as parsed.
                try {
                    price = Double.parseDouble(priceET.getText().toString());
                } catch (NumberFormatException e) {
                    IGIUtils.showPromptForTitleAndMessage("Offer", "Please enter a price.", getContext());
                    return;
                }
                IGIManager.getInstance().offerItem(requestItem, price, new IGIManagerCallback() {
                    @Override
                    public void responseReceived(Object response, JSONObject errors) {
                        if (errors == null) {
                            Toast.makeText(getContext(), "Your item is offered for sale", Toast.LENGTH_SHORT).show();
                            // popBackStackImmediate removes this screen at once, returning to the
                            // one below.
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        } else {
                            IGIUtils.showPromptForTitleAndMessage("Error", IGIManager.getInstance().getErrorMessage(errors), getContext());
                        }
                    }
                });
            }
        });
        return view;
    }
}
