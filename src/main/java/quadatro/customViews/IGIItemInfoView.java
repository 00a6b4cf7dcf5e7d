package quadatro.customViews;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.igotitinc.igilibraryv2.R;

import quadatro.adapters.IGIItemInfoAdapter;
import quadatro.fragments.IGIRaffleItemDetailFragment;
import quadatro.model.IGIItem;

/**
 * An item's detail body: the gallery, the giveaway round bar and the info rows. Listeners are usually set before
 * any item (and so any adapter) exists; the view keeps them and hands them to every adapter it builds.
 */
public class IGIItemInfoView extends LinearLayout {

    /** Time left (ms) at which a giveaway's join button starts blinking, about as long as the blink lasts. */
    private static final long BLINK_TIME_LEFT = 11000;

    public IGIItemInfoAdapter infoAdapter;
    public IGIGalleryView galleryView;
    public IGIRoundTimerBar roundTimerBar;
    public CountDownTimer timer;
    public boolean blinkNotificationSent = false;
    public IGIGalleryView.IGIGalleryItemClickListener imageClickListener;
    public IGIRaffleItemDetailFragment.PackagesAdapter packagesAdapter;

    private ListView listView;
    private AdapterView.OnItemClickListener itemClickListener;
    private View.OnClickListener itemTypeClickListener;
    private View.OnClickListener photoMatchClickListener;
    private View.OnClickListener verifiedClickListener;
    private View.OnClickListener digitalOrTradableClickListener;
    private View.OnClickListener plusBtnClickListener;
    private View.OnClickListener minusBtnClickListener;

    public IGIItemInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.igi_item_info_view, this);
        galleryView = findViewById(R.id.gallery_view);
        roundTimerBar = findViewById(R.id.round_timer_bar);
        listView = findViewById(R.id.info_list_view);
    }

    /** Row taps; the adapter reports text-row taps with no parent, so the list is passed on as the parent. */
    public void setOnClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        listView.setOnItemClickListener(listener);
    }

    public void setItemTypeClickListener(View.OnClickListener listener) {
        itemTypeClickListener = listener;
    }

    public void setPhotoMatchClickListener(View.OnClickListener listener) {
        photoMatchClickListener = listener;
    }

    public void setVerifiedClickListener(View.OnClickListener listener) {
        verifiedClickListener = listener;
    }

    public void setDigitalOrTradableClickListener(View.OnClickListener listener) {
        digitalOrTradableClickListener = listener;
    }

    public void setPlusBtnClickListener(View.OnClickListener listener) {
        plusBtnClickListener = listener;
    }

    public void setMinusBtnClickListener(View.OnClickListener listener) {
        minusBtnClickListener = listener;
    }

    public void updateWithItem(final IGIItem item, boolean isMyItem, String paymentInfo, View.OnClickListener sponsorClick) {
        if (timer != null) {
            timer.cancel();
        }

        infoAdapter = new IGIItemInfoAdapter(getContext(), item, isMyItem, paymentInfo,
                (parent, view, position, id) -> itemClickListener.onItemClick(listView, view, position, id));
        infoAdapter.setItemTypeClickListener(itemTypeClickListener);
        infoAdapter.setPhotoMatchClickListener(photoMatchClickListener);
        infoAdapter.setVerifiedClickListener(verifiedClickListener);
        infoAdapter.setDigitalOrTradableClickListener(digitalOrTradableClickListener);
        infoAdapter.setPlusBtnClickListener(plusBtnClickListener);
        infoAdapter.setMinusBtnClickListener(minusBtnClickListener);
        infoAdapter.packagesAdapter = packagesAdapter;
        listView.setAdapter(infoAdapter);

        galleryView.clickListener = imageClickListener;
        galleryView.updateWithItem(item);
        if (item.sponsor != null) {
            galleryView.sponsorView.setVisibility(VISIBLE);
            galleryView.updateSponsorView(item.sponsor);
            galleryView.sponsorButton.setOnClickListener(sponsorClick);
        } else {
            galleryView.sponsorView.setVisibility(GONE);
        }

        // A giveaway screen sets its packages adapter right after this call: hand it over once the caller is done.
        final IGIItemInfoAdapter adapter = infoAdapter;
        post(() -> {
            if (adapter.packagesAdapter != packagesAdapter) {
                adapter.packagesAdapter = packagesAdapter;
                adapter.notifyDataSetChanged();
            }
        });

        if (item.shouldStartTimer()) {
            startTimer(item);
        }
    }

    public void updateItemInfoHeader(IGIItem item, View.OnClickListener wishListClick, View.OnClickListener lockedContentClick) {
        galleryView.setOnClickToWishlist(wishListClick);
        galleryView.setWishListIcon(item.isWishlist);
        galleryView.setOnClickLockedContentListener(lockedContentClick);
    }

    /** Refreshes the time rows every second; near the end of a giveaway round it asks the screen to blink, once. */
    private void startTimer(final IGIItem item) {
        final boolean isRaffle = item.itemType.equals(getContext().getString(R.string.ItemTypeRaffle));
        timer = new CountDownTimer(item.timeLeft(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                infoAdapter.reloadDataSource();
                if (isRaffle && !blinkNotificationSent && item.timeLeft() <= BLINK_TIME_LEFT) {
                    blinkNotificationSent = true;
                    LocalBroadcastManager.getInstance(getContext())
                            .sendBroadcast(new Intent("StartButtonBlinking").putExtra("item_id", item.ID));
                }
            }

            @Override
            public void onFinish() {
                infoAdapter.reloadDataSource();
            }
        }.start();
    }
}
