/*
 * Lets the user type the PIN sent for forgot-password recovery and hands it to the hosting
 * YCForgotPasswordActivity. The loyalty config arrives through newInstance's arguments and is
 * restored from saved state on recreation; it supplies only the description text. Pressing the
 * request button checks that the PIN is exactly six characters. If it is, the fragment reports the
 * ENTER_RECOVERY_PIN step as completed with the PIN; if not, it shows an error popup.
 */
package com.belravel.nba.mobile.accounts;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.accounts.data.ForgotPasswordData;
import com.belravel.nba.mobile.rewards.LoyaltyConfigData;
import com.belravel.nba.mobileapp.R;

/**
 * This fragments offers entering forgot password pin
 */
public class EnterPinFragment extends Fragment {

    /**
     * Bundle key shared by the creation arguments and the saved state.
     */
    public final static String ARGUMENT_CONFIG = "LoginFragment config";

    public static boolean DEBUG = false;

    /**
     * May be null, in which case onActivityCreated falls back to a string resource for the
     * description.
     */
    private LoyaltyConfigData config;

    /**
     * Set in onAttach and cleared in onDetach; it serves both as the step callback and as the
     * popup's host.
     */
    private YCForgotPasswordActivity listener;
    private EditText pinEdit;
    private TextView description;
    private View buttonRequest;

    public static EnterPinFragment newInstance(LoyaltyConfigData loyaltyConfig) {

        EnterPinFragment fragment = new EnterPinFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_CONFIG, loyaltyConfig);
        fragment.setArguments(args);

        return fragment;
    }

    public EnterPinFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state comes first, then the arguments from newInstance; a fragment created any
        // other way has null arguments here.
        if (savedInstanceState != null){
            config = (LoyaltyConfigData) savedInstanceState.getSerializable(ARGUMENT_CONFIG);
        } else {
            config = (LoyaltyConfigData) getArguments().getSerializable(ARGUMENT_CONFIG);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARGUMENT_CONFIG, config);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.yc_enter_pin_fragment, container, false);

        description = v.findViewById(R.id.description);
        pinEdit = v.findViewById(R.id.input_pin);
        // All three watcher callbacks are empty, so typing changes nothing until the button is
        // pressed.
        pinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        pinEdit.setOnEditorActionListener(null);

        buttonRequest = v.findViewById(R.id.request_button);
        TextView buttonText = buttonRequest.findViewById(R.id.button_text);
        buttonText.setText(getResources().getString(R.string.request_password));
        buttonRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs only on click; a wrong length shows a popup and sends nothing.
                if (validate()) {
                    requestValidateReset();
                } else{
                    Popup.popup(listener, getResources().getString(R.string.pin_error_title), getResources().getString(R.string.pin_error_message));
                }
            }
        });
        // The button is enabled from the start, because validation happens on click rather than
        // while the user types.
        setButtonEnabled(buttonRequest, true);

        return v;
    }

    /**
     * Enables the button and its inner label together, so the label's state follows the button's.
     */
    private void setButtonEnabled(View button, boolean enable){
        button.setEnabled(enable);
        button.findViewById(R.id.button_text).setEnabled(enable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (!(activity instanceof YCForgotPasswordActivity)) {
            throw new ClassCastException(activity.toString()
                    + " must implement forgot password");
        }
        listener = (YCForgotPasswordActivity) activity;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here because the view already exists at this point; without a config the request_pin
        // string is used.
        description.setText(config != null ? config.description : getResources().getString(R.string.request_pin));

        pinEdit.requestFocus();
    }


    private void requestValidateReset() {
        String pin = pinEdit.getText().toString();

        // Only the entered PIN is set on the data passed along with the step.
        ForgotPasswordData forgotPasswordData = new ForgotPasswordData();
        forgotPasswordData.setUserPinEntry(pin);

        listener.onStepCompleted(YCForgotPasswordActivity.RecoveryState.ENTER_RECOVERY_PIN, forgotPasswordData);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public boolean validate() {
        boolean isValid = true;

        // Any characters count and the length is measured in chars. "123456" and "abc123" pass,
        // while "12345" and "1234567" fail.
        String pin = pinEdit.getText().toString();
        // the pin must have exactly 6 characters
        if (pin.length() != 6) {
            isValid = false;
        }

        return isValid;
    }

}
