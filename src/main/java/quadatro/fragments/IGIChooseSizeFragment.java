/*
 * Lists the option titles of the serialized IGIBuyItem stored under "BUY_ITEM". On a tap, it pops
 * this picker off the back stack, then passes the matching IGIItemOptions to the callback.
 * setCallback must be called before any row can be tapped.
 */
package quadatro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIBuyItem;
import quadatro.model.IGIItemOptions;

import java.util.ArrayList;

/**
 * Lists the options of the "BUY_ITEM" argument. A tap closes the picker, then reports the option; the callback
 * may open the next picker.
 */
public class IGIChooseSizeFragment extends Fragment {

    public interface IGIChooseSizeCallback {
        void optionSelected(IGIItemOptions option);
    }

    private IGIChooseSizeCallback callback;

    public void setCallback(IGIChooseSizeCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_igi_list, container, false);
        // The arguments must hold "BUY_ITEM"; nothing here handles their absence.
        final IGIBuyItem buyItem = (IGIBuyItem) getArguments().getSerializable("BUY_ITEM");
        ((TextView) rootView.findViewById(R.id.title_text_view)).setText("Choose a size");

        // Titles are added in option order, so a list position is also the index into itemOptions.
        ArrayList<String> titles = new ArrayList<>();
        for (IGIItemOptions option : buyItem.itemOptions) {
            titles.add(option.title);
        }
        ListView listView = rootView.findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The pop is queued before any transaction the callback commits, so a next picker
            // pushed there lands on top instead of being popped.
            getParentFragmentManager().popBackStack();
            callback.optionSelected(buyItem.itemOptions.get(position));
        });
        return rootView;
    }
}
