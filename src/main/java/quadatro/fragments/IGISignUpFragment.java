/*
 * Collects first name, last name, email and phone, each trimmed, and passes them with no birth
 * date to IGIManager.startUserSession. On success the fragment pops itself off the back stack and
 * then tells the optional callback. On failure it shows the first server error and keeps the form.
 */
package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIManager;
import quadatro.support.IGIUtils;

import org.json.JSONObject;

/**
 * Signs the user in, or up when the email is new, by starting a session with the commerce API. Success closes
 * the screen and reports onFinished(true); an error is shown and the form stays.
 */
public class IGISignUpFragment extends IGIBaseFragment {

    public interface IGISignUpCallback {
        void onFinished(boolean success);
    }

    /**
     * Set by whoever opens the screen and may stay null; it is only called on success, and only
     * with true.
     */
    public IGISignUpCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_igi_sign_up, container, false);
        title = "Sign In";
        rootView.findViewById(R.id.submit_btn).setOnClickListener(v ->
                IGIManager.getInstance().startUserSession(text(rootView, R.id.first_name_edit_text),
                        text(rootView, R.id.last_name_edit_text), text(rootView, R.id.email_edit_text), null,
                        text(rootView, R.id.phone_edit_text), new IGIManagerCallback() {
                            @Override
                            public void responseReceived(Object response, JSONObject errors) {
                                if (errors == null) {
                                    // Popping comes before the callback, so the callback runs with
                                    // this screen already removed.
                                    getParentFragmentManager().popBackStack();
                                    if (callback != null) {
                                        callback.onFinished(true);
                                    }
                                } else {
                                    IGIUtils.showPromptForTitleAndMessage("Error", IGIManager.getInstance().getErrorMessage(errors), getActivity());
                                }
                            }
                        }));
        return rootView;
    }

    /**
     * Reads and trims the text of an EditText found by id; the cast fails if the id names another
     * kind of view.
     */
    private static String text(View rootView, int id) {
        return ((EditText) rootView.findViewById(id)).getText().toString().trim();
    }
}
