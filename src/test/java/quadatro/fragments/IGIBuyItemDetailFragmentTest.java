package quadatro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.ListView;

import com.igotitinc.igilibraryv2.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import quadatro.dialogs.IGISwitchDialog;
import quadatro.model.IGIBuyItem;
import quadatro.model.IGIRequestItem;

@RunWith(RobolectricTestRunner.class)
public class IGIBuyItemDetailFragmentTest extends ItemScreenTestSupport {

    private void buy(IGIBuyItemDetailFragment detail) {
        detail.getView().findViewById(R.id.bid_btn).performClick();
    }

    /** Quantity within 1..stock, two units with a size each, one request per unit, stock falls, thanks. */
    @Test
    public void buysEachUnitWithItsSize() throws Exception {
        givePaymentAndAddress();
        signIn();
        IGIBuyItemDetailFragment detail = open("BuyOnly", "p1");
        assertEquals("5", subtitle(detail, "Quantity Remaining:"));
        tap(row(detail, "Buy Quantity:"), R.id.minus_btn);
        assertEquals("1", subtitle(detail, "Buy Quantity:"));
        for (int i = 0; i < 6; i++) tap(row(detail, "Buy Quantity:"), R.id.plus_btn);
        assertEquals("5", subtitle(detail, "Buy Quantity:"));
        for (int i = 0; i < 3; i++) tap(row(detail, "Buy Quantity:"), R.id.minus_btn);
        assertEquals(2, ((IGIBuyItem) detail.refItem).buyQuantity);

        buy(detail);
        assertEquals("Are you sure you want to buy 2 \"Team Caps\"", dialogText(R.id.message_text_view));
        dialogClick(R.id.ok_btn);
        for (int size : new int[]{0, 1}) { // S, then M
            await(() -> top() instanceof IGIChooseSizeFragment && top().getView() != null);
            ListView sizes = top().getView().findViewById(R.id.list_view);
            sizes.performItemClick(null, size, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        await(() -> server.item("p1").get("quantity").getAsInt() == 3);
        await(() -> !(top() instanceof IGIBaseDetailViewFragment));
        assertEquals("Thanks for buying!: You can view your items in Account History section.", result(detail));
        // the last size picked goes with the first request
        ArrayList<IGIRequestItem> bought = (ArrayList<IGIRequestItem>) call(manager::getRequestItems)[0];
        assertEquals("M", bought.get(bought.size() - 2).selectedSizeOptionTitle());
        assertEquals("S", bought.get(bought.size() - 1).selectedSizeOptionTitle());
    }

    /** Confirms the buy of the set quantity and picks a size per unit (0 S, 1 M, 2 L). */
    private void buyWithSizes(IGIBuyItemDetailFragment detail, int... picks) throws Exception {
        buy(detail);
        dialogClick(R.id.ok_btn);
        for (int size : picks) {
            await(() -> top() instanceof IGIChooseSizeFragment && top().getView() != null);
            ((ListView) top().getView().findViewById(R.id.list_view)).performItemClick(null, size, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A refused unit is told, not thanked; the retry orders its own sizes and ships home, as its dialog shows. */
    @Test
    public void refusedUnitIsToldAndTheRetryUsesItsOwnChoices() throws Exception {
        givePaymentAndAddress();
        signIn();
        IGIBuyItemDetailFragment detail = open("BuyOnly", "p1");
        buy(detail);
        ((IGISwitchDialog) ShadowDialog.getLatestDialog()).segmentedControl.setSelectedSegment(1); // Pick-up, then Cancel
        dialogClick(R.id.cancel_btn);
        tap(row(detail, "Buy Quantity:"), R.id.plus_btn);
        server.item("p1").addProperty("quantity", 0);
        buyWithSizes(detail, 0, 1);
        await(() -> "This item is sold out.".equals(prompt()));
        assertEquals("", result(detail));

        server.item("p1").addProperty("quantity", 5);
        buyWithSizes(detail, 1, 2);
        await(() -> result(detail).startsWith("Thanks for buying!"));
        List<IGIRequestItem> bought = (List<IGIRequestItem>) call(manager::getRequestItems)[0];
        IGIRequestItem first = bought.get(bought.size() - 2), second = bought.get(bought.size() - 1);
        assertEquals("L M", first.selectedSizeOptionTitle() + " " + second.selectedSizeOptionTitle());
        assertFalse(first.pickupFromVenue || second.pickupFromVenue);
    }

    /** The buy checks stop at the first problem: sold out, then no card, then no address unless picked up. */
    @Test
    public void buyChecksInOrder() throws Exception {
        signIn();
        IGIBuyItemDetailFragment detail = open("BuyOnly", "p1");
        IGIBuyItem item = (IGIBuyItem) detail.refItem;
        item.quantity = 0;
        buy(detail);
        assertEquals("All items sold!", prompt());
        item.quantity = 5;
        buy(detail);
        assertEquals("No credit card info found. Please add a credit card", prompt());
        server.user("u1").addProperty("default_source", "card_test");
        call(manager::getUserProfile);
        buy(detail);
        assertEquals("Please provide your shipment address or select Pick Up From Venue.", prompt());
        detail.pickupFromVenue = true;
        buy(detail);
        assertTrue(dialogText(R.id.message_text_view).startsWith("Are you sure you want to buy 1"));
    }

    /** The payment row opens the Stripe stand-in's selection, which ends unpaid; buying then finds no card. */
    @Test
    public void paymentSelectionEndsUnpaid() throws Exception {
        signIn();
        IGIBuyItemDetailFragment detail = open("BuyOnly", "p1");
        // the session asked for a key, showed its progress and closed it once the payment session began
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.requests.contains("POST /stripe/ephemeral_keys"));
        tap(row(detail, "Please enter your card number"), R.id.title_text_view);
        assertEquals("Please enter your card number", detail.selectedPaymentMethodTitle());
        buy(detail);
        assertEquals("No credit card info found. Please add a credit card", prompt());
    }
}
