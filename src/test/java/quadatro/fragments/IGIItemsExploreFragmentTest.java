/*
 * One Robolectric test walks from the events tab into an event's item list. There it checks
 * sorting, live bid and item updates pushed by the server, filtering by item type, pull to
 * refresh, card rebinding and opening an item by tapping its card. The steps build on each other:
 * the filter expects p9, added by the earlier push, and the refresh count is measured against
 * requests made by the filter. ids() turns item lists into ID lists so order can be compared
 * directly.
 */
package quadatro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.igotitinc.igilibraryv2.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quadatro.customViews.IGIItemCardView;
import quadatro.model.IGIBidItem;
import quadatro.model.IGIItem;

@RunWith(RobolectricTestRunner.class)
public class IGIItemsExploreFragmentTest extends ItemScreenTestSupport {

    /**
     * Keeps list order, so comparing the result checks both which items are present and their
     * order.
     */
    private static List<String> ids(List<IGIItem> items) {
        List<String> ids = new ArrayList<>();
        for (IGIItem item : items) ids.add(item.ID);
        return ids;
    }

    /** Events tab, an event's items sorted, sort flip, live bid, filter, Pusher addition, card tap. */
    @Test
    public void eventItemsSortFilterUpdateAndOpen() throws Exception {
        signIn();
        launch(null, null);
        RecyclerView events = activity.findViewById(R.id.events_recycler_view);
        await(() -> events.getChildCount() == 2);
        assertEquals("Riverside Stadium", ((TextView) events.getChildAt(0).findViewById(R.id.event_location_text_view)).getText().toString());
        // Each event row must span the full list width.
        assertEquals(events.getWidth(), events.getChildAt(0).getWidth());  // rows span the list

        // The row is clicked only after the opener image has been requested.
        await(() -> server.requests.contains("GET /images/opener.png"));
        events.getChildAt(0).performClick();
        await(() -> top() instanceof IGIItemsExploreFragment && ((IGIItemsExploreFragment) top()).items.size() == 5);
        IGIItemsExploreFragment explore = (IGIItemsExploreFragment) top();
        assertEquals("Home Opener", activity.getSupportActionBar().getTitle());
        // same status: the featured one first, then the soonest closing
        assertEquals(Arrays.asList("b1", "r1", "a1", "d1", "p1"), ids(explore.items));
        explore.sortTv.performClick();
        // Flipping the sort reverses the list exactly: b1,r1,a1,d1,p1 becomes p1,d1,a1,r1,b1.
        assertEquals(Arrays.asList("p1", "d1", "a1", "r1", "b1"), ids(explore.items));

        // The test waits until both channels have subscribers, so the bid and the new item below
        // are not pushed before anyone listens.
        await(() -> server.pusher.hasSubscriber("item_b1") && server.pusher.hasSubscriber("event_e1"));
        server.placeBid("b1", "u2", 210);
        // After the flip b1 sits at index 4, and the pushed bid of 210 updates it in place there.
        await(() -> ((IGIBidItem) explore.items.get(4)).currentBid.price == 210);
        JsonObject scarf = new JsonObject();
        scarf.addProperty("id", "p9");
        scarf.addProperty("item_type", "BuyOnly");
        scarf.addProperty("starts_at", "2020-01-01T00:00:00Z");
        scarf.addProperty("closes_at", "2099-01-01T00:00:00Z");
        server.addItem("e1", scarf);
        // The pushed item is appended as the sixth entry, at index 5, without resorting the list.
        await(() -> explore.items.size() == 6 && explore.items.get(5).ID.equals("p9"));

        // Spinner position 2 filters to BuyOnly items, leaving only p1 and the pushed p9.
        explore.spinner.setSelection(2);
        await(() -> ids(explore.items).equals(Arrays.asList("p1", "p9")));
        String buyOnly = "GET /events/e1/items?type=BuyOnly&page=0&per_page=0";
        // Requests for the filtered list are counted first, so the refresh must add exactly one.
        long asked = server.requests.stream().filter(buyOnly::equals).count();
        assertTrue(asked > 0);
        // pull to refresh asks again with the same filter
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(activity.findViewById(R.id.swipe_container))).onRefresh();
        await(() -> server.requests.stream().filter(buyOnly::equals).count() == asked + 1);

        await(() -> explore.mRecyclerView.getChildCount() == 2);
        // a card reused for an item with no photo (p9) drops the cap's picture
        IGIItemCardView card = (IGIItemCardView) explore.mRecyclerView.getChildViewHolder(explore.mRecyclerView.getChildAt(0));
        await(() -> card.cardIV.getDrawable() != null);
        // Binding the same holder to position 1 (p9) must clear the image left from p1.
        explore.mRecyclerView.getAdapter().onBindViewHolder(card, 1);
        assertNull(card.cardIV.getDrawable());
        // Rebinding position 0 restores p1, so the tap below opens p1 and posts its watch request.
        explore.mRecyclerView.getAdapter().onBindViewHolder(card, 0);
        explore.mRecyclerView.getChildAt(0).performClick();
        await(() -> top() instanceof IGIBuyItemDetailFragment);
        assertEquals("p1", ((IGIBuyItemDetailFragment) top()).itemID);
        await(() -> server.requests.contains("POST /items/p1/watch"));
    }
}
