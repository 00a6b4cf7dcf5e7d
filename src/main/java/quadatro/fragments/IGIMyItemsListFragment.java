package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.igotitinc.igilibraryv2.R;

import quadatro.adapters.IGIListItemsAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One page of the current activity screen: the user's items from the API, one IGIListItemsAdapter
 * row each. A tap hands the item to the owner's callback.
 */
public abstract class IGIMyItemsListFragment extends IGIBaseFragment {

    IGIFragmentActionCallback fragmentActionCallback;
    private ListView listView;

    public IGIMyItemsListFragment(IGIFragmentActionCallback fragmentActionCallback) {
        this.fragmentActionCallback = fragmentActionCallback;
    }

    /**
     * Asks the manager for this page's items; the response is an ArrayList of IGIItem.
     */
    abstract void loadItems(IGIManagerCallback callback);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_igi_account_list, container, false);
        listView = view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fragmentActionCallback.clickAction(parent.getItemAtPosition(position), "view");
            }
        });
        reloadItems();
        return view;
    }

    public void reloadItems() {
        loadItems(new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors) {
                // A failed call (e.g. no user signed in yet) leaves the list as it was.
                if (errors == null && getContext() != null) {
                    listView.setAdapter(new IGIListItemsAdapter(getContext(), (ArrayList) response));
                }
            }
        });
    }
}
