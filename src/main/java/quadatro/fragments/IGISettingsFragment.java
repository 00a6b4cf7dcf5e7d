/*
 * Lets the signed-in user view and edit a six-field shipping address. onCreateView binds the
 * fields and, when a session exists, refreshes the profile from the server, then copies the
 * address IGIManager now holds into the fields. Pressing save reads all six fields into a new
 * address and sends it through IGIManager, which replaces its current user with the server's
 * answer. A toast reports success, and a prompt shows the first server error.
 */
package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIManager;
import quadatro.model.IGIShippingAddress;
import quadatro.support.IGIUtils;

import org.json.JSONObject;

/**
 * The user's shipping address, which the buy and giveaway checks need: shown from the profile and
 * saved on the server.
 */
public class IGISettingsFragment extends IGIBaseFragment {

    /**
     * Bound in onCreateView; showAddress and saveAddress assume they are set, so neither may run
     * before the view exists.
     */
    private EditText nameET, streetET, cityET, stateET, zipET, countryET;

    public IGISettingsFragment() {
        title = "Settings";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_igi_settings, container, false);
        nameET = view.findViewById(R.id.name_edit_text);
        streetET = view.findViewById(R.id.street_edit_text);
        cityET = view.findViewById(R.id.city_edit_text);
        stateET = view.findViewById(R.id.state_edit_text);
        zipET = view.findViewById(R.id.zip_edit_text);
        countryET = view.findViewById(R.id.country_edit_text);
        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });

        // Without a session no profile is fetched and the fields stay empty.
        if (!IGIManager.getInstance().needsLogin()) {
            // The profile is asked for afresh, so the address shown is the one the server holds.
            IGIManager.getInstance().getUserProfile(new IGIManagerCallback() {
                @Override
                public void responseReceived(Object response, JSONObject errors) {
                    // The errors are not checked: on failure IGIManager keeps its previous user,
                    // so whatever address it held before, or none, is shown.
                    showAddress(IGIManager.getInstance().currentUserShippingAddress());
                }
            });
        }
        return view;
    }

    private void showAddress(IGIShippingAddress address) {
        // The profile answer can arrive after the view is gone, and then the detached fields are
        // left alone. A user with no address also leaves the fields as they are.
        if (address != null && getView() != null) {
            nameET.setText(address.name);
            streetET.setText(address.street);
            cityET.setText(address.city);
            stateET.setText(address.state);
            zipET.setText(address.zip);
            countryET.setText(address.country);
        }
    }

    private void saveAddress() {
        // Every field is sent, so a field left blank is saved as an empty string rather than left
        // unchanged on the server.
        IGIShippingAddress address = new IGIShippingAddress();
        address.name = nameET.getText().toString();
        address.street = streetET.getText().toString();
        address.city = cityET.getText().toString();
        address.state = stateET.getText().toString();
        address.zip = zipET.getText().toString();
        address.country = countryET.getText().toString();
        IGIManager.getInstance().updateShippingAddress(address, new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors) {
                if (errors == null) {
                    Toast.makeText(getContext(), "Shipping address saved", Toast.LENGTH_SHORT).show();
                } else {
                    IGIUtils.showPromptForTitleAndMessage("Error", IGIManager.getInstance().getErrorMessage(errors), getContext());
                }
            }
        });
    }
}
