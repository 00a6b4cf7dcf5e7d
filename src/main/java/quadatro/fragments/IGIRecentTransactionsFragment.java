/*
 * Lists recent transactions as text rows. The layout's root ListView is returned at once; when
 * IGIManager's getRecentTransactions answers without errors, each IGITransaction becomes one
 * formatted line in a plain ArrayAdapter.
 */
package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIManager;
import quadatro.model.IGITransaction;

import java.text.DateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * "Marketplace Analytics": the marketplace's latest transactions from the API, newest first.
 */
public class IGIRecentTransactionsFragment extends IGIBaseFragment {

    public IGIRecentTransactionsFragment() {
        title = "Recent Transactions";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView listView = (ListView) inflater.inflate(R.layout.fragment_igi_account_list, container, false);
        IGIManager.getInstance().getRecentTransactions(new IGIManagerCallback() {
            @Override
            public void responseReceived(Object response, JSONObject errors) {
                // A failed call, or an answer that arrives after the fragment has lost its
                // context, leaves the list empty.
                if (errors == null && getContext() != null) {
                    ArrayList<String> rows = new ArrayList<>();
                    for (IGITransaction transaction : (ArrayList<IGITransaction>) response) {
                        // Each row is date, type, description and amount; for example, an amount
                        // of 12.5 shows as $12.50. The date uses the default locale's date style.
                        rows.add(String.format("%s  %s: %s  $%.2f", DateFormat.getDateInstance().format(transaction.createdAt),
                                transaction.type, transaction.description, transaction.amount));
                    }
                    listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
                }
            }
        });
        return listView;
    }
}
