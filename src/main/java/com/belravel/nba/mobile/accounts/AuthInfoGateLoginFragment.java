/*
 * Shows the sign-in step of a server-configured SSO workflow and forwards the user's actions to
 * the hosting AuthInfoGateLandingActivity. The step config drives the whole layout: an optional
 * background image, header HTML, a terms link, terms HTML, footer HTML, and input hints looked up
 * by field name with a fallback on field position. The config arrives through newInstance's
 * arguments and is restored from saved state when the fragment is recreated. Sign-in,
 * forgot-password, registration and terms clicks all go to the activity captured in onAttach.
 * requestLogin sends the typed text as it is, and validate is a separate format check.
 */
package com.belravel.nba.mobile.accounts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.model.WorkflowType;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobileapp.R;

public class AuthInfoGateLoginFragment extends Fragment {

    /**
     * Bundle key used both for the creation arguments and for the saved instance state.
     */
    public final static String ARGUMENT_CONFIG = "LoginFragment workflow config";

    public static boolean DEBUG = false;

    /**
     * Each instance keeps its own config, read in onCreate and kept across recreation by
     * onSaveInstanceState.
     */
    private SSOConfigData.WorkflowStepConfig config;

    /**
     * Set in onAttach and cleared in onDetach; every click handler dereferences it, so clicks rely
     * on the fragment being attached.
     */
    private AuthInfoGateLandingActivity listener;
    private EditText emailEdit;
    private EditText passwordEdit;

    /**
     * The config goes into the arguments bundle because the system recreates fragments through the
     * no-argument constructor and then restores their arguments.
     */
    public static AuthInfoGateLoginFragment newInstance(SSOConfigData.WorkflowStepConfig workflow_config) {

        AuthInfoGateLoginFragment fragment = new AuthInfoGateLoginFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_CONFIG, workflow_config);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework needs this public no-argument constructor to recreate the fragment.
     */
    public AuthInfoGateLoginFragment(){
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments. Without saved state the fragment must
        // have been built by newInstance, otherwise getArguments returns null here.
        if (savedInstanceState != null){
            config = (SSOConfigData.WorkflowStepConfig) savedInstanceState.getSerializable(ARGUMENT_CONFIG);
        } else {
            config = (SSOConfigData.WorkflowStepConfig) getArguments().getSerializable(ARGUMENT_CONFIG);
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

        View v = inflater.inflate(R.layout.auth_info_gate_login_fragment, container, false);

        // The image is loaded only when the key is present; Picasso fetches it asynchronously into
        // the view.
        if(config.extraData.get("background_image_url") != null){

            ImageView backgroundImage = v.findViewById(R.id.background_image);

            Picasso.get().load(config.extraData.get("background_image_url").toString()).into(backgroundImage);
        }

        WebView header = v.findViewById(R.id.header_webview);

        // The header is hidden when the key is missing or its value is empty.
        if(config.extraData.get("header_html") == null || TextUtils.isEmpty(config.extraData.get("header_html").toString())){
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);

            String headerHTML = config.extraData.get("header_html").toString();

            // The HTML is Base64-encoded so that characters such as '#' and '%' are not read as
            // URL syntax by loadData.
            header.loadData(Base64.encodeToString(headerHTML.getBytes(),Base64.DEFAULT), "text/html; charset=UTF-8", "base64");
        }

        emailEdit = v.findViewById(R.id.input_email);

        // The named "account" field takes priority. If that key exists but its entry is null or
        // its hint is empty, no fallback is tried and the layout's own hint stays. Only when the
        // key is absent does the code use position 0 of fieldList.
        if (config.fields.containsKey("account")){
            SSOConfigData.FormField field = config.fields.get("account");
            if (field != null && !TextUtils.isEmpty(field.hint)) {
                emailEdit.setHint(field.hint);
            }
        } else if (config.fieldList.size() > 0){
            // KLUDGE fall back on the fieldList, if we must
            SSOConfigData.FormField emailField = config.fieldList.get(0);
            if (!TextUtils.isEmpty(emailField.hint)){
                emailEdit.setHint(emailField.hint);
            }
        }

        passwordEdit = v.findViewById(R.id.input_passwd);
        // Follows the same scheme at position 1, and size > 1 guarantees that index exists. For
        // example, a one-element fieldList with no "password" key leaves the layout's hint in
        // place.
        if (config.fields.containsKey("password")){
            SSOConfigData.FormField field = config.fields.get("password");
            if (field != null && !TextUtils.isEmpty(field.hint)) {
                passwordEdit.setHint(field.hint);
            }
        } else if (config.fieldList.size() > 1){
            // KLUDGE fall back on the fieldList, if we must
            SSOConfigData.FormField passwordField = config.fieldList.get(1);
            if (!TextUtils.isEmpty(passwordField.hint)){
                passwordEdit.setHint(passwordField.hint);
            }
        }

        v.findViewById(R.id.forgot_passwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.startForgotPassword();
            }
        });

        // Removes any editor-action listener, so the keyboard's action key has no handling of its
        // own here.
        emailEdit.setOnEditorActionListener(null);
        passwordEdit.setOnEditorActionListener(null);

        TextView loginButton = v.findViewById(R.id.login_button);
        // Both button labels are fixed literals and do not come from the config.
        loginButton.setText("SIGN IN");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLogin();
            }
        });

        TextView registerButton = v.findViewById(R.id.register_button);
        registerButton.setText("CREATE MY PROFILE");
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The registration workflow is fetched when the button is clicked, so it reflects
                // whatever BelravelAccountManager holds at that moment.
                SSOConfigData.Workflow register = BelravelAccountManager.getWorkflow(WorkflowType.BELRAVEL_REGISTER);

                listener.startBelravelRegistration(register);
            }
        });

        TextView tAndCButton = v.findViewById(R.id.t_and_c);

        // The link is shown only when both the label and the url are present; if either is
        // missing, the link is hidden.
        if(config.extraData.get("terms_and_conditions_label") != null
                && config.extraData.get("terms_and_conditions_url") != null){

            tAndCButton.setVisibility(View.VISIBLE);

            String tAndCLabel = config.extraData.get("terms_and_conditions_label").toString();

            tAndCButton.setText(tAndCLabel);

            // Both the url and the label are captured by the click listener and passed to the
            // activity.
            final String tAndCUrl = config.extraData.get("terms_and_conditions_url").toString();

            tAndCButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClickThroughListener(tAndCUrl, tAndCLabel);
                }
            });

        } else {
            tAndCButton.setVisibility(View.GONE);
        }

        WebView tAndCWebView = v.findViewById(R.id.t_and_c_webview);

        // The terms HTML is shown independently of the link above, and is hidden when the key is
        // missing or its value is empty.
        if(config.extraData.get("terms_and_conditions_html") == null || TextUtils.isEmpty(config.extraData.get("terms_and_conditions_html").toString())){
            tAndCWebView.setVisibility(View.GONE);
        } else {
            tAndCWebView.setVisibility(View.VISIBLE);

            String tAndCHTML = config.extraData.get("terms_and_conditions_html").toString();

            tAndCWebView.loadData(Base64.encodeToString(tAndCHTML.getBytes(),Base64.DEFAULT), "text/html; charset=UTF-8", "base64");
        }

        WebView footer = v.findViewById(R.id.footer_webview);

        // The footer follows the same rule: hidden when its HTML is missing or empty, loaded
        // otherwise.
        if(config.extraData.get("footer_html") == null || TextUtils.isEmpty(config.extraData.get("footer_html").toString())){
            footer.setVisibility(View.GONE);
        } else {
            footer.setVisibility(View.VISIBLE);

            String footerHTML = config.extraData.get("footer_html").toString();

            footer.loadData(Base64.encodeToString(footerHTML.getBytes(),Base64.DEFAULT), "text/html; charset=UTF-8", "base64");
        }

        return v;
    }

    /**
     * Each flag clears its own field independently. Both fields are assigned in onCreateView, so
     * this must run after the view exists.
     */
    public void clearForm(boolean email, boolean password){

        if (email){
            emailEdit.setText("");
        }
        if (password){
            passwordEdit.setText("");
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (!(activity instanceof AuthInfoGateLandingActivity)) {
            // Attaching to any other host fails at once, instead of failing later on the first
            // click.
            throw new ClassCastException(activity.toString()
                    + " must implement MyListFragment.OnItemSelectedListener");
        }
        listener = (AuthInfoGateLandingActivity) activity;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DLog.v("SSO","Setting description in onActivityCreated");

        // Focus goes to the email field once the activity and the view both exist.
        emailEdit.requestFocus();
    }

    /**
     * Sends the untrimmed text without calling validate, and leaves the handling to the activity.
     */
    public void requestLogin() {

        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        listener.requestLogin(email, password);

    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    public boolean validate (){

        boolean valid = true;

        // The password must be 8 to 20 characters long with at least one digit, one lowercase
        // letter and one uppercase letter, matched against the whole string. "Passw0rd" passes,
        // "password1" fails for lack of an uppercase letter, and "Ab1" fails on length.
        if (!passwordEdit.getText().toString().matches("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{8,20})")) {
            valid = false;
        }

        // The email is checked against Android's EMAIL_ADDRESS pattern. Both checks always run,
        // and the result is false if either one fails.
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString()).matches()) {
            valid = false;
        }

        return valid;
    }



}
