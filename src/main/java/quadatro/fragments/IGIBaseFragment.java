package quadatro.fragments;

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
}
