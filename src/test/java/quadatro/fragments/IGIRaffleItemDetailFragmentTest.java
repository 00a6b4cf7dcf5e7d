/*
 * Robolectric tests of the giveaway detail screen. They cover paid entries bought singly and as a
 * package, the round timer bar, and the draw result pushed over Pusher. They also cover the free
 * giveaway's referral code and one-entry limit, handling a broadcast once after returning from the
 * back stack, and the status and quantity checks made before joining. joined() reads the entry
 * count from a fresh item fetch through the manager rather than from the screen. join() clicks the
 * join button of the given detail fragment.
 */
package quadatro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import quadatro.dialogs.IGIItemInteractionDialog;

import quadatro.model.IGIItem;
import quadatro.model.IGIRaffleItem;

@RunWith(RobolectricTestRunner.class)
public class IGIRaffleItemDetailFragmentTest extends ItemScreenTestSupport {

    private int joined(String id) throws InterruptedException {
        // Fetches the item through manager.getItemDetail and takes the raffle from the first
        // callback argument, so the count reflects the server, not the screen's copy.
        return ((IGIRaffleItem) call(cb -> manager.getItemDetail(id, "6", cb))[0]).joinedRafflesCount;
    }

    private static void join(IGIRaffleItemDetailFragment detail) {
        detail.getView().findViewById(R.id.join_btn).performClick();
    }

    /** Paid entries, a package, the round bar, then the draw's result. */
    @Test
    public void joinsWithEntriesAndPackageThenHearsTheResult() throws Exception {
        givePaymentAndAddress();
        signIn();
        IGIRaffleItemDetailFragment detail = open("Raffle", "r1");
        int progress = detail.infoView.roundTimerBar.getProgress(); // a third of the round has passed
        // The timer bar is checked as a range rather than an exact value.
        assertTrue(progress > 300 && progress < 400);

        // One plus tap raises the entries from 1 to 2, which the confirmation text repeats.
        tap(row(detail, "Quantity:"), R.id.plus_btn);
        join(detail);
        assertEquals("Get 2 giveaway entries?", dialogText(R.id.message_text_view));
        dialogClick(R.id.ok_btn);
        await(() -> result(detail).equals("Thank you!: Giveaway entry successful"));
        assertEquals(2, joined("r1"));

        // Lets pending main-thread work run so the packages row is present before the rows are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView packages = null;
        // If several rows held a packages list, the last one found would be used.
        for (View row : rows(detail)) if (row.findViewById(R.id.packages_list_view) != null) packages = row.findViewById(R.id.packages_list_view);
        assertEquals(1, packages.getAdapter().getItemCount());
        // A cell is created and bound by hand so it can be clicked without depending on layout.
        RecyclerView.ViewHolder cell = packages.getAdapter().createViewHolder(packages, 0);
        packages.getAdapter().bindViewHolder(cell, 0);
        cell.itemView.performClick();
        assertEquals("Get 5 giveaway entries?", dialogText(R.id.message_text_view));
        dialogClick(R.id.ok_btn);
        // Two entry posts in total, one per confirmation; the count becomes 2 + 5 = 7.
        await(() -> server.requests.stream().filter("POST /items/r1/entries"::equals).count() == 2);
        assertEquals(7, joined("r1"));

        // The draw is sent only after the screen subscribes to the item's channel, so the result
        // reaches it.
        await(() -> server.pusher.hasSubscriber("item_r1"));
        server.drawWinner("r1", "u1", false);
        await(() -> result(detail).startsWith("You won the giveaway!"));
    }

    /** Free giveaway: entries stay at one, the referral code is asked for, and a second join is refused. */
    @Test
    public void freeGiveawayAsksReferralCodeOnce() throws Exception {
        signIn();
        IGIRaffleItemDetailFragment detail = open("Raffle", "r2");
        // The free giveaway keeps the quantity at one even after a plus tap.
        tap(row(detail, "Quantity:"), R.id.plus_btn);
        assertEquals("1", subtitle(detail, "Quantity:"));
        join(detail);
        assertEquals("Get 1 giveaway entry?", dialogText(R.id.message_text_view));
        dialogClick(R.id.ok_btn);
        // Confirming a free entry opens a titled alert whose view is the code field.
        AlertDialog codePrompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Referral Code Required", shadowOf(codePrompt).getTitle().toString());
        ((EditText) shadowOf(codePrompt).getView()).setText("FRIEND1");
        codePrompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> result(detail).equals("Thank you!: Giveaway entry successful"));
        assertEquals(1, joined("r2"));
        join(detail);
        // The second join is refused at once, with no wait and no second code prompt.
        assertEquals("Sorry!: You already got the free giveaway entry.", result(detail));
    }

    /** Back from a screen opened over it, the giveaway handles each broadcast once. */
    @Test
    public void comesBackAndHearsEachBroadcastOnce() throws Exception {
        signIn();
        IGIRaffleItemDetailFragment detail = open("Raffle", "r1");
        IGIItem before = detail.refItem;
        // Replacing the screen and adding it to the back stack takes the detail off screen; idling
        // commits the transaction.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().popBackStackImmediate();
        // Popping brings the detail back, and its reloaded refItem shows it has resumed.
        await(() -> detail.refItem != before);
        ((IGIRaffleItem) detail.refItem).winnerUserId = "u1";
        // Dialogs shown before the broadcast are skipped, so only new ones are counted.
        int shown = ShadowDialog.getShownDialogs().size();
        // sendBroadcastSync delivers at once to every registered receiver, so exactly one new
        // dialog means one receiver handled it.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("NewRafflePlaced").putExtra("raffle_item_id", "r1"));
        int alerts = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            if (dialog instanceof IGIItemInteractionDialog) alerts++;
        }
        assertEquals(1, alerts);
    }

    /** Paid entries stay at one or more; a closed giveaway says whether it has not started or has ended. */
    @Test
    public void entryBoundsAndClosedChecks() throws Exception {
        signIn();
        IGIRaffleItemDetailFragment detail = open("Raffle", "r1");
        // Minus at one leaves the paid quantity at one.
        tap(row(detail, "Quantity:"), R.id.minus_btn);
        assertEquals("1", subtitle(detail, "Quantity:"));
        IGIItem item = detail.refItem;
        // Each status is set directly on the screen's item. A published giveaway reports not
        // started and a closed one reports ended. An open one passes the status check and stops at
        // the missing card, since this test gives no payment.
        item.status = "published";
        join(detail);
        assertEquals("Giveaway has not started yet.", prompt());
        item.status = "closed";
        join(detail);
        assertEquals("Giveaway has ended.", prompt());
        item.status = "open";
        join(detail);
        assertEquals("No credit card info found. Please add a credit card", prompt());
    }
}
