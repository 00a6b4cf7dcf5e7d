/*
 * Robolectric tests of the main screen's account tabs (current activity, history, settings and
 * more) and of the adapters behind their rows, against the local server. tab() selects a
 * bottom-navigation item on one activity, launched on first use. rows() waits until a list's
 * adapter reports the expected count, then inflates each row with getView. texts() joins several
 * TextViews' texts with spaces, so one assertion covers a whole row. Some tests build adapters or
 * receipt fragments straight from JSON to check how a request's state picks texts, colours and
 * buttons.
 */
package quadatro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.igotitinc.igilibraryv2.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import quadatro.adapters.IGIItemsAdapter;
import quadatro.adapters.IGIListItemsAdapter;
import quadatro.model.IGIBid;
import quadatro.model.IGIBidItem;
import quadatro.model.IGIItem;
import quadatro.model.IGIRequestItem;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ItemScreenTestSupport {

    /** The user's bids and wishlist with their status texts; a tap opens the detail; any other action pops and reloads the tab. */
    @Test
    public void currentActivityListsTheUsersItems() throws Exception {
        // The signed-in user, u1, places a $170 bid and wishes for p1, so each page of the
        // current-activity tab has one row.
        signIn();
        server.placeBid("b1", "u1", 170);
        call(cb -> manager.addToWishList("p1", cb));
        IGICurrentActivityFragment current = (IGICurrentActivityFragment) tab(R.id.navigation_current);
        // Page 0 of the tab's adapter is the bid list. The joined title, price and status make one
        // string.
        View bid = rows(list(current.adapter.getItem(0)), 1).get(0);
        assertEquals("Signed Game Ball $170.00 You're Winning", texts(bid, R.id.title_text_view, R.id.price_text_view, R.id.item_type_text_view));

        ((ViewPager) current.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        // Page 1 is the wishlist, and the adapter's current fragment follows the pager to it.
        ListView wishlist = list(current.adapter.getItem(1));
        assertSame(current.adapter.getItem(1), current.adapter.getFragment());
        assertEquals("Team Cap", texts(rows(wishlist, 1).get(0), R.id.title_text_view));
        // Only the position matters to the click listener, so a null view and id 0 are enough.
        wishlist.performItemClick(null, 0, 0);
        idle();
        assertTrue(top() instanceof IGIBuyItemDetailFragment);
        IGIBuyItemDetailFragment detail = (IGIBuyItemDetailFragment) top();
        // The detail is only closed after its item's answer has arrived.
        await(() -> detail.refItem != null);  // its item's answer arrives before the screen closes

        // p1 leaves the wishlist on the server first, so the reload after "done" finds nothing.
        call(cb -> manager.removeFromWishList("p1", cb));
        // An action other than a tap pops back to the tab.
        current.fragmentActionCallback.clickAction(null, "done");
        assertSame(current, top());
        // The wishlist reloads: rows() waits until its adapter reports zero rows.
        rows(wishlist, 0);
    }

    /** Bid rows: red up to 5 minutes left, yellow up to an hour, green beyond; a sealed bid shows the entry, not the standing. */
    @Test
    public void bidRowsColourTheTimeLeftAndKeepSealedBidsSealed() throws Exception {
        // Three bid items closing 4, 50 and 90 minutes from now. For example, 4 min is 240,000 ms
        // ahead, inside the 5-minute red band; 50 min falls under an hour and is yellow; 90 min is
        // green. Each has a bid built from an empty JSON object.
        ArrayList<IGIBidItem> items = new ArrayList<>();
        for (int minutes : new int[]{4, 50, 90}) {
            IGIBidItem item = new IGIBidItem();
            item.itemType = "BidOnly";
            item.currentBid = new IGIBid(new JSONObject());
            item.closesAt = new Date(System.currentTimeMillis() + minutes * 60000L);
            items.add(item);
        }
        // Only the 90-minute item is sealed.
        items.get(2).auctionType = IGIBidItem.IGI_AUCTION_TYPE.IGI_AUCTION_TYPE_SEALED_BID;
        // The adapter is built directly on the application context, so no waiting or activity is
        // needed.
        List<View> rows = rows(new IGIListItemsAdapter(ApplicationProvider.getApplicationContext(), items), 3);
        int[] colours = {Color.RED, Color.YELLOW, Color.GREEN};
        for (int i = 0; i < 3; i++) assertEquals(colours[i], ((TextView) rows.get(i).findViewById(R.id.status_text_view)).getCurrentTextColor());
        // With an empty current bid, the user is not shown as winning.
        assertEquals("You're NOT Winning", texts(rows.get(0), R.id.item_type_text_view));
        // A sealed item shows the minimum-bid label and the fact of an entry, not whether the user
        // leads.
        assertEquals("Minimum Bid You've Entered your Bid", texts(rows.get(2), R.id.price_title_text_view, R.id.item_type_text_view));
    }

    /** History rows; reclaim without a card does nothing; the receipt's amounts, its transaction history, an offer, a confirmed claim. */
    @Test
    public void historyOpensReceiptAndReclaim() throws Exception {
        signIn();
        Fragment history = tab(R.id.navigation_history);
        // History holds two requests: a purchase and one whose payment failed.
        List<View> rows = rows(list(history), 2);
        // The purchase row joins title, price, size (here a SKU) and status.
        assertEquals("Commemorative Print $50.00 SKU-P2 YOU PURCHASED", texts(rows.get(0), R.id.title_text_view, R.id.price_text_view, R.id.size_text_view, R.id.item_type_text_view));
        assertEquals("PAYMENT FAILED", texts(rows.get(1), R.id.item_type_text_view));

        // Row 1, the failed payment, opens a detail with a reclaim button.
        list(history).performItemClick(null, 1, 0);
        idle();
        top().getView().findViewById(R.id.reclaim_btn).performClick();
        idle();
        assertTrue(top() instanceof IGIReclaimItemFragment);
        // This test never sets default_source, so reclaiming without a card opens the screen but
        // sends no reclaim request.
        assertFalse(server.requests.toString().contains("reclaim"));
        activity.getSupportFragmentManager().popBackStackImmediate();

        list(history).performItemClick(null, 0, 0);
        idle();
        IGIReceiptFragment receipt = (IGIReceiptFragment) top();
        View view = receipt.getView();
        // Receipt amounts in order: item, discount, shipping, item tax, shipping tax, card
        // processing and total. 40.00 − 0.00 + 5.00 + 3.20 + 0.40 + 1.40 = 50.00.
        assertEquals("$40.00 -$0.00 $5.00 $3.20 $0.40 $1.40 $50.00", texts(view, R.id.item_price_text_view, R.id.discount_text_view,
                R.id.shipment_cost_text_view, R.id.item_tax_text_view, R.id.shipment_tax_text_view, R.id.cc_processing_text_view, R.id.total_price_text_view));
        // Transactions load after the receipt appears, so the test waits for the one expected.
        await(() -> receipt.transactions.size() == 1);
        // The menu item is handed in directly, without inflating an options menu.
        receipt.onOptionsItemSelected(new RoboMenuItem(R.id.action_transaction_history));
        idle();
        assertTrue(top() instanceof IGITransactionHistoryFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The receipt's offer button opens the offer screen. The price is typed there and
        // submitted with that screen's own offer_btn.
        view.findViewById(R.id.offer_btn).performClick();
        idle();
        ((EditText) top().getView().findViewById(R.id.price_edit_text)).setText("75");
        top().getView().findViewById(R.id.offer_btn).performClick();
        // A submitted offer returns to the receipt, and the server then lists p2 first among
        // offers.
        await(() -> top() == receipt);
        assertEquals("p2", ((List<IGIItem>) call(manager::getOffers)[0]).get(0).ID);

        view.findViewById(R.id.claim_btn).performClick();
        // Claiming asks for confirmation. After OK, both receipt and detail close and the history
        // tab is on top.
        dialogClick(R.id.ok_btn);
        await(() -> top() == history);
        assertTrue(((List<IGIRequestItem>) call(manager::getRequestItems)[0]).get(0).claimed);
    }

    /** The reclaim screen comes back when the activity is made again (e.g. a rotation). */
    @Test
    public void reclaimScreenSurvivesRecreation() throws Exception {
        signIn();
        ListView history = list(tab(R.id.navigation_history));
        rows(history, 2);
        history.performItemClick(null, 1, 0);
        idle();
        // recreate() builds a new activity, so the field is reassigned before top() is read.
        activity = controller.recreate().get();
        idle();
        assertTrue(top() instanceof IGIReclaimItemFragment);
    }

    /** The request's state picks the history text and colour, and whether the receipt offers the item or its delivery. */
    @Test
    public void requestStateDecidesHistoryTextAndReceiptButtons() throws Exception {
        initialize();
        // No sign-in is needed: the activity is only a context for the adapter and the receipts.
        launch(null, null);
        // org.json accepts the single-quoted strings. Won, shipped and failed requests pick
        // different status texts and colours.
        String won = "{'status':'paid','available':true,'item':{'item_type':'Raffle'}}";
        String shipped = "{'status':'paid','available':true,'claimed':true,'label':'Shipped','item':{'item_type':'BuyOnly'}}";
        String failed = "{'status':'payment_failed','available':true,'item':{'item_type':'BuyOnly'}}";
        List<View> rows = rows(new IGIItemsAdapter(activity, List.of(request(won), request(shipped), request(failed))), 3);
        String[] texts = {"YOU WON", "Shipped", "PAYMENT FAILED"};
        int[] colours = {0xff00ff00, 0xffffa500, 0xffff0000};
        for (int i = 0; i < 3; i++) {
            TextView status = rows.get(i).findViewById(R.id.item_type_text_view);
            // Text and colour are joined so one assertion shows both for each row.
            assertEquals(texts[i] + colours[i], status.getText().toString() + status.getCurrentTextColor());
        }

        // The item part of a tradable, physical BuyOnly item, joined after each request state
        // below.
        String item = ",'item':{'item_type':'BuyOnly','is_tradable':true,'tradable_physical_item':true}}";
        // A pending shipment offers both. A refund or a claim hides both. A tradable item that
        // isn't physical can only be offered, and an untradable one shows neither.
        assertEquals("offer claim", buttons("{'shipment_status':'pending'" + item));
        assertEquals("", buttons("{'shipment_status':'refunded'" + item));
        assertEquals("", buttons("{'claimed':true" + item));
        assertEquals("offer", buttons("{'item':{'item_type':'BuyOnly','is_tradable':true}}"));
        assertEquals("", buttons("{'item':{'item_type':'BuyOnly'}}"));
    }

    /** A missing street is refused; the saved address is on the server, shown again, and the buy check passes on. */
    @Test
    public void settingsSaveTheShippingAddress() throws Exception {
        // A card is given before sign-in so the buy check below gets past payment. No address
        // exists yet.
        server.user("u1").addProperty("default_source", "card_test");
        signIn();
        View settings = tab(R.id.navigation_settings).getView();
        settings.findViewById(R.id.save_btn).performClick();
        // Saving with empty fields shows a prompt about the street.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please fill in the street.", prompt());
        ((EditText) settings.findViewById(R.id.street_edit_text)).setText("1 Main St");
        ((EditText) settings.findViewById(R.id.city_edit_text)).setText("Riverside");
        ((EditText) settings.findViewById(R.id.zip_edit_text)).setText("12345");
        settings.findViewById(R.id.save_btn).performClick();
        // The address is saved asynchronously. It counts as saved once the manager holds it.
        await(() -> manager.currentUserShippingAddress() != null);
        assertEquals("1 Main St", server.user("u1").getAsJsonObject("shipping_address").get("street").getAsString());
        // Selecting the tab again builds a new view, which has to load the saved street.
        View shown = tab(R.id.navigation_settings).getView();
        await(() -> texts(shown, R.id.street_edit_text).equals("1 Main St"));

        IGIBuyItemDetailFragment detail = open("BuyOnly", "p1");
        detail.getView().findViewById(R.id.bid_btn).performClick();
        // With both card and address, buying reaches the quantity confirmation.
        assertTrue(dialogText(R.id.message_text_view).startsWith("Are you sure you want to buy 1"));
    }

    /** Points are 0 until sign-in; a web row, the portfolio, the marketplace and its recent transactions open. */
    @Test
    public void moreRowsOpenTheirScreens() throws Exception {
        initialize();
        ListView more = list(tab(R.id.navigation_more));
        // Before sign-in the list has nine rows, and row 6 shows 0 points.
        assertEquals("Metabilia Action Points 0", texts(rows(more, 9).get(6), R.id.title_text_view, R.id.accessory_text_view));
        // Row 7 opens a web view whose url argument is read back.
        more.performItemClick(null, 7, 0);
        idle();
        assertEquals("https://rewards.example/leaderboard", ((IGIWebViewFragment) top()).getArguments().getString("url"));
        activity.getSupportFragmentManager().popBackStackImmediate();

        signIn();
        IGIRequestItem print = ((List<IGIRequestItem>) call(manager::getRequestItems)[0]).get(0);
        // Offering the first request at 75 puts it on the marketplace list checked below.
        call(cb -> manager.offerItem(print, 75, cb));
        ListView signedIn = list(tab(R.id.navigation_more));
        // After sign-in the same row shows the user's 1250 points.
        assertEquals("1250", texts(rows(signedIn, 9).get(6), R.id.accessory_text_view));
        String[] expected = {"Commemorative Print", "$75.00", "purchase: Bought by Pat Fan  $40.00"};
        int[] ids = {R.id.title_text_view, R.id.price_text_view, android.R.id.text1};
        // Rows 3, 4 and 5 open the portfolio, marketplace and recent transactions. Each screen's
        // first row must end with the expected text, and each screen is popped again.
        for (int i = 0; i < 3; i++) {
            signedIn.performItemClick(null, 3 + i, 0);
            idle();
            assertTrue(texts(rows(list(top()), 1).get(0), ids[i]).endsWith(expected[i]));
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /** Rows follow the API's flags; the points and redeem rows are always there. */
    @Test
    public void moreRowsFollowTheFlags() throws Exception {
        initialize();
        // With portfolio, marketplace and leaderboard off, the list has five rows.
        manager.showMyPortfolio = manager.showMarketPlace = manager.showLeaderboard = false;
        List<View> rows = rows(list(tab(R.id.navigation_more)), 5);
        String titles = "";
        for (View row : rows) titles += texts(row, R.id.title_text_view) + ",";
        assertEquals("My Missions,Available Missions,Completed Redemptions,Metabilia Action Points,Redeem Metabilia Action Points,", titles);
        manager.showMissions = false;
        // With missions off too, only the points and redeem rows remain.
        rows(list(tab(R.id.navigation_more)), 2);
    }

    /** The main screen (opened once per test) on the given tab, freshly made. */
    private Fragment tab(int id) {
        // The activity is launched once per test, then reused for each tab.
        if (activity == null) launch(null, null);
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(id);
        idle();
        return top();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.list_view);
    }

    /** The list's rows, once it shows count of them. */
    private static List<View> rows(ListView list, int count) throws InterruptedException {
        // Waits for an exact count. A count of 0 waits for an adapter that reports no rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return rows(list.getAdapter(), count);
    }

    private static List<View> rows(android.widget.Adapter adapter, int count) {
        List<View> rows = new ArrayList<>();
        // Each row is inflated fresh, with no view to reuse and no parent.
        for (int i = 0; i < count; i++) rows.add(adapter.getView(i, null, null));
        return rows;
    }

    private static String texts(View view, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(((TextView) view.findViewById(id)).getText().toString());
        // Texts are joined with single spaces in the order of the ids.
        return String.join(" ", texts);
    }

    private static IGIRequestItem request(String json) throws Exception {
        return new IGIRequestItem(new JSONObject(json));
    }

    /** The receipt's visible buttons for the request. */
    private String buttons(String json) throws Exception {
        IGIReceiptFragment receipt = new IGIReceiptFragment();
        Bundle args = new Bundle();
        // The request reaches the receipt as a serialized argument, the way the app passes it.
        args.putSerializable("request_item", request(json));
        receipt.setArguments(args);
        // commitNow builds the view at once. Each receipt is added on top of the last, so buttons
        // are looked up in this receipt's own view.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.flFragment, receipt).commitNow();
        boolean offer = receipt.getView().findViewById(R.id.offer_btn).getVisibility() == View.VISIBLE;
        boolean claim = receipt.getView().findViewById(R.id.claim_btn).getVisibility() == View.VISIBLE;
        // trim drops the trailing space when only the offer button is visible.
        return ((offer ? "offer " : "") + (claim ? "claim" : "")).trim();
    }
}
