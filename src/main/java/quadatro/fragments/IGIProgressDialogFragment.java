/*
 * Shows a modal progress dialog whose message is stored in the fragment arguments by newInstance
 * and read back in onCreateDialog, so it is kept when the dialog is recreated.
 */
package quadatro.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class IGIProgressDialogFragment extends DialogFragment {

    public static IGIProgressDialogFragment newInstance(String message) {
        IGIProgressDialogFragment frag = new IGIProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the fragment having been made through newInstance; without arguments,
        // getArguments() is null here.
        String message = getArguments().getString("message");
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        return dialog;
    }
}
