package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.igotitinc.igilibraryv2.R;

import quadatro.adapters.IGIItemsAdapter;
import quadatro.model.IGIManager;
import quadatro.model.IGIRequestItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The user's purchases and wins from the API, one IGIItemsAdapter row each. A tap opens the
 * receipt, or the reclaim screen when the payment failed.
 */
public class IGIAccountHistoryFragment extends IGIBaseFragment {

    private ListView listView;

    /**
     * A finished reclaim closes its screen and reloads the list.
     */
    IGIFragmentActionCallback fragmentActionCallback = new IGIFragmentActionCallback() {
        @Override
        public void clickAction(Object obj, String action) {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
            reloadItems();
        }
    };

    public IGIAccountHistoryFragment() {
        title = "History";
    }

    /**
     * Asks the manager for the request items to list; the response is an ArrayList of
     * IGIRequestItem.
     */
    void loadItems(IGIManagerCallback callback) {
        IGIManager.getInstance().getRequestItems(callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentContainer = container;
        View view = inflater.inflate(R.layout.fragment_igi_account_list, container, false);
        listView = view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showRequestItem((IGIRequestItem) parent.getItemAtPosition(position));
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
                    listView.setAdapter(new IGIItemsAdapter(getContext(), (ArrayList) response));
                }
            }
        });
    }

    private void showRequestItem(IGIRequestItem requestItem) {
        IGIBaseFragment fragment = requestItem.isPaymentFailed()
                ? new IGIReclaimItemFragment(fragmentActionCallback) : new IGIReceiptFragment();
        Bundle args = new Bundle();
        args.putSerializable("request_item", requestItem);
        fragment.setArguments(args);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
        ft.add(fragmentContainer.getId(), fragment);
        ft.addToBackStack(null);
        ft.commit();
    }
}
