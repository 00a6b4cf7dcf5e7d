package quadatro.fragments;

import android.app.AlertDialog;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/** Base of the commerce screens: a title for the action bar and the container that pushed screens go into. */
public class IGIBaseFragment extends Fragment {
    public String title;
    protected ViewGroup fragmentContainer;

    public void setActionBarTitle(String title) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setFragmentContainer(ViewGroup container) {
        fragmentContainer = container;
    }

    /** Asks the user to sign in; yes opens IGISignUpFragment, which reports to callback, no reports failure at once. */
    public void showLoginSignUpPrompt(final IGISignUpFragment.IGISignUpCallback callback) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Sign In")
                .setMessage("Please sign in or sign up to continue.")
                .setPositiveButton("Sign In", (dialog, which) -> {
                    IGISignUpFragment fragment = new IGISignUpFragment();
                    fragment.callback = callback;
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .add(fragmentContainer.getId(), fragment)
                            .addToBackStack("IGISignUpFragment")
                            .commit();
                })
                .setNegativeButton("Cancel", (dialog, which) -> callback.onFinished(false))
                .show();
    }
}
