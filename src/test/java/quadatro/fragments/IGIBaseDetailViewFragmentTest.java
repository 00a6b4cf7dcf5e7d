/*
 * Robolectric tests of the item detail screens for discount, bid, auction, buy and raffle items,
 * run through ItemScreenTestSupport helpers that open an item by type and ID, return the fragment
 * on top and wait on conditions. Each test signs in, or starts with no user, then opens a detail
 * fragment and clicks its views. It checks the resulting prompts, toasts, started intents and
 * back-stack fragments, plus item and user state read back through the manager. Both private
 * helpers act on whatever fragment is on top, so the intended screen must already be there when
 * they are called.
 */
package quadatro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.igotitinc.igilibraryv2.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import quadatro.model.IGIItem;
import quadatro.model.IGIRecommendedItem;

@RunWith(RobolectricTestRunner.class)
public class IGIBaseDetailViewFragmentTest extends ItemScreenTestSupport {

    /**
     * Clicks the claim button of the fragment on top, which is whichever screen open() or the last
     * navigation put there.
     */
    private void claim() {
        top().getView().findViewById(R.id.claim_btn).performClick();
    }

    /**
     * Waits for the image screen to become top before reading its "url" argument, so the URL comes
     * from the image screen and not from the screen that was tapped.
     */
    private String shownImage() throws InterruptedException {
        await(() -> top() instanceof IGIImageFragment);
        return top().getArguments().getString("url");
    }

    /** An open discount is claimed once on the server; a closed one has ended. */
    @Test
    public void claimsOpenDiscountOnly() throws Exception {
        // A user is signed in first, so the claim reaches the server instead of the sign-in prompt
        // tested in discountAsksToSignInFirst.
        signIn();
        open("Discount", "d1");
        claim();
        // The first claim's prompt is awaited. The second claim of the same discount must then get
        // the already-claimed answer, so one user registers d1 only once.
        await(() -> "Discount Registered".equals(prompt()));
        claim();
        await(() -> "You already claimed this discount.".equals(prompt()));
        // The closed discount d2 is asserted with no wait, so its ended message appears on the
        // click itself.
        open("Discount", "d2");
        claim();
        assertEquals("Offer has ended.", prompt());
    }

    /** A discount with no user: the sign-in prompt, the sign-up screen, then the claim. */
    @Test
    public void discountAsksToSignInFirst() throws Exception {
        // No user is signed in here, so claiming must ask for sign-in before anything else.
        initialize();
        open("Discount", "d1");
        claim();
        assertEquals("Please sign in or sign up to continue.", prompt());
        // The positive button of the sign-in alert leads to the sign-up screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The view is awaited along with the fragment type because the fields below are looked up
        // in that view.
        await(() -> top() instanceof IGISignUpFragment && top().getView() != null);
        ((EditText) top().getView().findViewById(R.id.first_name_edit_text)).setText("Pat");
        ((EditText) top().getView().findViewById(R.id.last_name_edit_text)).setText("Fan");
        ((EditText) top().getView().findViewById(R.id.email_edit_text)).setText("pat.fan@example.com");
        // Submitting the form must both return to the discount detail and set manager.currentUser.
        // Only then does the claim succeed without a second sign-in.
        top().getView().findViewById(R.id.submit_btn).performClick();
        await(() -> top() instanceof IGIDiscountItemDetailFragment && manager.currentUser != null);
        claim();
        await(() -> "Discount Registered".equals(prompt()));
    }

    /** Bid and auction items open their own detail screens with their rows. */
    @Test
    public void bidAndAuctionDetails() throws Exception {
        signIn();
        IGIBaseDetailViewFragment bid = open("BidOnly", "b1");
        assertTrue(bid instanceof IGIBidItemDetailFragment);
        // The action bar title is the opened item's name.
        assertEquals("Signed Game Ball", activity.getSupportActionBar().getTitle());
        // Rows are read by their titles. For b1 the next bid is ten dollars above the current one:
        // 150 to 160.
        assertEquals("$150.00", subtitle(bid, "Current Bid:"));
        assertEquals("$160.00", subtitle(bid, "Next Bid:"));
        IGIBaseDetailViewFragment auction = open("Auction", "a1");
        assertTrue(auction instanceof IGIAuctionItemDetailFragment);
        assertEquals("$300.00", subtitle(auction, "Current Price:"));
    }

    /** Wishlist add and remove (server and heart), locked content for its owner and for others. */
    @Test
    public void wishlistAndLockedContent() throws Exception {
        signIn();
        server.item("p2").addProperty("is_digital", true); // held by the user
        server.item("p2").addProperty("actual_asset_url", "https://video.example/p2.mp4");
        // p1 is digital but has no actual_asset_url and is not held, so its locked-content button
        // must refuse.
        server.item("p1").addProperty("is_digital", true);
        IGIBaseDetailViewFragment detail = open("BuyOnly", "p2");
        ImageView heart = detail.infoView.findViewById(R.id.iv_add_to_wishlist);
        heart.performClick();
        // The heart's result is awaited on the item's isWishlist flag before the toast and icon
        // are checked.
        await(() -> detail.refItem.isWishlist);
        assertEquals("Added to WishList", ShadowToast.getTextOfLatestToast());
        // The icon is identified by the resource its drawable was created from.
        assertEquals(R.drawable.ic_heart_filled, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The first callback argument of getWishListItems is the list, so its size checks the
        // wishlist as the manager reports it, not just the screen.
        assertEquals(1, ((List<?>) call(manager::getWishListItems)[0]).size());
        heart.performClick();
        await(() -> !detail.refItem.isWishlist);
        assertEquals(R.drawable.ic_heart_unfill, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(0, ((List<?>) call(manager::getWishListItems)[0]).size());

        detail.infoView.findViewById(R.id.locked_content_button).performClick();
        // The wait only peeks, so the intent stays queued for getNextStartedActivity below.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/mp4", video.getType());
        assertEquals("https://video.example/p2.mp4", video.getDataString());

        // p1 is opened fresh and belongs to someone else, so the same button must show the
        // owner-only prompt.
        open("BuyOnly", "p1").infoView.findViewById(R.id.locked_content_button).performClick();
        await(() -> "Locked content accessible only to owner.".equals(prompt()));
    }

    /** Once a recommended item's screen closes, payment results go to the screen beneath, not the closed one. */
    @Test
    public void paymentResultsReturnBeneathARecommendedItem() throws Exception {
        signIn();
        IGIBaseDetailViewFragment detail = open("BuyOnly", "p1");
        IGIItem first = detail.refItem;
        IGIRecommendedItem print = new IGIRecommendedItem();
        print.ID = "p2";
        // Opening the recommended item p2 from the dialog puts a second detail screen on top of
        // p1's.
        detail.showRecommendedItemDialog(print);
        dialogClick(R.id.view_btn);
        await(() -> top() != detail && ((IGIBaseDetailViewFragment) top()).refItem != null);
        // The callback the manager holds here belongs to the recommended item's screen, which is
        // about to close.
        IGIOnActivityResultCallback closed = manager.onPaymentSessionResultCallback;
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The screen beneath reloads its item when it shows again, so a new refItem marks that it
        // has resumed.
        await(() -> detail.refItem != first);
        assertNotNull(manager.onPaymentSessionResultCallback);
        // The manager must hold a callback again, and it must not be the closed screen's, so
        // results go to the screen beneath.
        assertNotSame(closed, manager.onPaymentSessionResultCallback);
    }

    /** A digital item's preview plays again when its surface comes back (the app returns from the background). */
    @Test
    public void previewPlaysAgainWhenItsSurfaceComesBack() throws Exception {
        signIn();
        server.item("p1").addProperty("is_digital", true);
        server.item("p1").addProperty("preview_asset_url", "https://video.example/p1.mp4");
        // Registers a 1000 ms duration with no preparation delay for the preview URL, so the
        // shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://video.example/p1.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        // Keeps the shadow of the most recently created MediaPlayer, so the final wait checks the
        // player made last.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
            player.set(shadow);
        });
        ViewPager pager = open("BuyOnly", "p1").infoView.findViewById(R.id.pager);
        await(() -> pager.getChildCount() > 0);
        // The first pager page is a SurfaceView; its fake holder exposes every callback the screen
        // registered.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) pager.getChildAt(0)).getFakeSurfaceHolder();
        // Create, destroy, create mimics the surface going away in the background and coming back;
        // the last player must reach STARTED.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        await(() -> player.get().getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** Gallery photo, certificate, sponsor page and a tradable item's transaction history. */
    @Test
    public void imagesSponsorAndHistory() throws Exception {
        signIn();
        IGIBaseDetailViewFragment raffle = open("Raffle", "r1");
        ViewPager pager = raffle.infoView.findViewById(R.id.pager);
        await(() -> pager.getChildCount() > 0);
        // Clicking the first gallery page opens the image screen with that photo.
        pager.getChildAt(0).performClick();
        assertTrue(shownImage().endsWith("images/team.png"));
        raffle.infoView.findViewById(R.id.sponsor_button).performClick();
        await(() -> top() instanceof IGIWebViewFragment);
        // The web view fragment's root view is the WebView, so its last loaded URL is the sponsor
        // page.
        assertEquals("https://sponsor.example/", shadowOf((WebView) top().getView()).getLastLoadedUrl());

        // The verified button sits on the first row of the auction item and shows its certificate
        // image.
        tap(rows(open("Auction", "a1")).get(0), R.id.verified_button);
        assertTrue(shownImage().endsWith("images/certificate.png"));

        IGIBaseDetailViewFragment print = open("BuyOnly", "p2");
        // History can only open once p2's single transaction has loaded.
        await(() -> print.transactions.size() == 1);
        // Tapping the Buy It Now Price row's title opens the transaction history.
        tap(row(print, "Buy It Now Price:"), R.id.title_text_view);
        await(() -> top() instanceof IGITransactionHistoryFragment && top().getView() != null);
        ListView history = top().getView().findViewById(R.id.list_view);
        assertTrue(history.getAdapter().getItem(0).toString().endsWith("purchase: Bought by Pat Fan  $40.00"));
    }
}
