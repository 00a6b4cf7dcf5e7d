/*
 * Tests of IGIManager's calls against the local commerce server. Each goes through call(), which
 * waits for the callback's {response, errors} pair. They cover initialization with a bad key, the
 * per-type item lists, a purchase, bid, auction and raffle events, and logging out. For a
 * purchase, the stock change reaches the held item object, a later detail call and a local
 * broadcast. For bid, auction and raffle events, the server pushes on each item's channel, which
 * updates the item in place and sends a local broadcast. listen collects broadcasts through
 * LocalBroadcastManager, whose singleton CommerceTestSupport resets before each test.
 */
package quadatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quadatro.fragments.IGIManagerCallback;
import quadatro.model.IGIAuctionItem;
import quadatro.model.IGIBid;
import quadatro.model.IGIBidItem;
import quadatro.model.IGIBuyItem;
import quadatro.model.IGIDiscountItem;
import quadatro.model.IGIItem;
import quadatro.model.IGIRaffleItem;

@RunWith(RobolectricTestRunner.class)
public class IGIManagerTest extends CommerceTestSupport {

    @Test
    public void initializeRejectsAWrongKeyWithTheServersMessage() throws Exception {
        // A wrong key is answered through the error object, and getErrorMessage extracts the
        // server's text from it.
        Object[] answer = call(cb -> manager.initialize("wrong", "QUADATRO_PRODUCTION_MODE", "saints", ApplicationProvider.getApplicationContext(), cb));
        assertEquals("Invalid API key.", manager.getErrorMessage((JSONObject) answer[1]));
        // A failed initialize does not block a later one with the right key, which loads the
        // server's display flags.
        initialize();
        assertTrue(manager.showMarketPlace && manager.showLeaderboard);
    }

    @Test
    public void eachListCallAnswersItsTypeOnly() throws Exception {
        initialize();
        // Event e1 with both numeric arguments 0 returns five items.
        List<IGIItem> all = items(cb -> manager.getAllItems("e1", 0, 0, cb));
        assertEquals(5, all.size());
        // Each type's call, on event e1 or e2, has to return exactly one item of exactly that
        // class. getClass() equality means a subclass would fail.
        Map<Class<?>, Consumer<IGIManagerCallback>> calls = Map.of(
                IGIBidItem.class, cb -> manager.getBidItems("e1", 0, 0, cb),
                IGIBuyItem.class, cb -> manager.getBuyItems("e2", 0, 0, cb),
                IGIAuctionItem.class, cb -> manager.getAuctionItems("e1", 0, 0, cb),
                IGIRaffleItem.class, cb -> manager.getRaffleItems("e2", 0, 0, cb),
                IGIDiscountItem.class, cb -> manager.getDiscountItems("e2", 0, 0, cb));
        for (Map.Entry<Class<?>, Consumer<IGIManagerCallback>> entry : calls.entrySet()) {
            List<IGIItem> items = items(entry.getValue());
            assertEquals(1, items.size());
            assertEquals(entry.getKey(), items.get(0).getClass());
        }
    }

    @Test
    public void aPurchaseLowersTheStockSeenByTheNextCallAndByTheItemsBroadcast() throws Exception {
        signIn();
        givePaymentAndAddress();
        // Starting stock is 5. The held object is checked again after the purchase.
        IGIBuyItem cap = (IGIBuyItem) call(cb -> manager.getItemDetail("p1", "1", cb))[0];
        assertEquals(5, cap.quantity);
        // The detail call subscribes the item to its channel item_p1. Waiting here ensures the
        // purchase event isn't sent before anyone listens.
        await(() -> server.pusher.hasSubscriber("item_p1"));
        List<Intent> broadcasts = listen("BuyItemUpdated");

        // A successful purchase answers with null errors.
        assertNull(call(cb -> manager.buyItem("p1", "m", false, cb))[1]);
        await(() -> broadcasts.size() == 1);
        assertEquals("p1", broadcasts.get(0).getStringExtra("buy_item_id"));
        // The broadcast carries the new stock: 5 − 1 = 4. The -1 default would show up if the
        // extra were missing.
        assertEquals(4, broadcasts.get(0).getIntExtra("buy_item_quantity", -1));
        // The same object fetched before the purchase was updated in place by the channel event.
        assertEquals(4, cap.quantity);
        assertEquals(4, ((IGIBuyItem) call(cb -> manager.getItemDetail("p1", "1", cb))[0]).quantity);

        // Unbinding the listener and leaving the channel make the server see no subscriber for
        // item_p1.
        cap.unbindEventListening();
        cap.unsubscribeFromChannel();
        await(() -> !server.pusher.hasSubscriber("item_p1"));
    }

    @Test
    public void bidAuctionAndGiveawayEventsUpdateTheItemAndAreBroadcast() throws Exception {
        signIn();
        IGIBidItem ball = (IGIBidItem) call(cb -> manager.getItemDetail("b1", "", cb))[0];
        IGIAuctionItem jersey = (IGIAuctionItem) call(cb -> manager.getItemDetail("a1", "", cb))[0];
        IGIRaffleItem meet = (IGIRaffleItem) call(cb -> manager.getItemDetail("r1", "6", cb))[0];
        // All three channels must have a subscriber before the server sends events.
        await(() -> server.pusher.hasSubscriber("item_b1") && server.pusher.hasSubscriber("item_a1") && server.pusher.hasSubscriber("item_r1"));
        List<Intent> broadcasts = listen("NewBidPlaced", "NewAuctionCreated", "NewRafflePlaced");

        // The bid comes from u1, the signed-in user.
        server.placeBid("b1", "u1", 170);
        await(() -> broadcasts.size() == 1);
        // The extra holds the raw event JSON as a string, with the bid under data.bid.
        JSONObject bid = new JSONObject(broadcasts.get(0).getStringExtra("bid_current_bid")).getJSONObject("data");
        assertEquals(170, new IGIBid(bid.getJSONObject("bid")).price, 0);
        assertTrue(ball.isCurrentUserHighestBidder());
        // After a $170.00 bid that leads, myBidString shows $180.00.
        assertEquals("$180.00", ball.myBidString());

        // Another user, u9, raises the auction, so the signed-in user is marked as losing it.
        server.raiseAuction("a1", "u9", 350);
        await(() -> broadcasts.size() == 2);
        assertEquals("a1", broadcasts.get(1).getStringExtra("auction_item_id"));
        assertTrue(jersey.currentAuction.isCurrentUserLoser);

        // A draw with u1 as winner and the flag set to true, which the item reports as a failed
        // payment.
        server.drawWinner("r1", "u1", true);
        await(() -> broadcasts.size() == 3);
        assertEquals("r1", broadcasts.get(2).getStringExtra("raffle_item_id"));
        assertEquals("u1", meet.winnerUserId);
        assertTrue(meet.isPaymentFailed());
    }

    @Test
    public void afterLogOutTheAccountAsksForSignIn() throws Exception {
        signIn();
        assertFalse(manager.needsLogin());
        manager.logOut();
        assertTrue(manager.needsLogin());
        assertNull(manager.currentUserShippingAddress());
        // After logout, an account call fails with the server's sign-in error.
        assertEquals("Please sign in.", firstError(call(manager::getUserProfile)));
    }

    @SuppressWarnings("unchecked")
    private static List<IGIItem> items(Consumer<IGIManagerCallback> call) throws InterruptedException {
        return (List<IGIItem>) call(call)[0];
    }

    /**
     * The returned list is filled when each broadcast is delivered on the main looper, so callers
     * await its size. The receiver is never unregistered.
     */
    private static List<Intent> listen(String... actions) {
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        LocalBroadcastManager.getInstance(ApplicationProvider.getApplicationContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }
}
