/*
 * Turns the transactions list into text rows of a plain ListView.
 * IGIManager.getTransactionHistoryFragment fills the list before the screen is shown, and it is
 * read once in onCreateView, so later changes to it are not displayed.
 */
package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGITransaction;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * A tradable item's transactions, one row each: date, kind, description and amount.
 */
public class IGITransactionHistoryFragment extends IGIBaseFragment {

    /**
     * Empty by default, so a screen opened without a list shows no rows instead of failing.
     */
    public ArrayList<IGITransaction> transactions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_igi_list, container, false);
        title = "Transaction History";
        ((TextView) rootView.findViewById(R.id.title_text_view)).setText(title);

        ArrayList<String> rows = new ArrayList<>();
        for (IGITransaction transaction : transactions) {
            // A missing time drops the date part. String.format here follows the device locale,
            // unlike IGIItem's US price format. With no date, type "sale", description "Jersey"
            // and amount 12.5, a US device shows "sale: Jersey  $12.50".
            String date = transaction.createdAt == null ? "" : DateFormat.getDateInstance().format(transaction.createdAt) + "  ";
            rows.add(String.format("%s%s: %s  $%.2f", date, transaction.type, transaction.description, transaction.amount));
        }
        ((ListView) rootView.findViewById(R.id.list_view)).setAdapter(
                new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        return rootView;
    }
}
