/*
 * Holds one item card in a RecyclerView and fills it from an IGIItem: price and time texts, image,
 * title, badges, promotional label and a live countdown. updateItemInfoWithItem is the entry
 * point. It stores the item in refItem, which loadCommonItems, updateItemTypeDetails and the timer
 * all read, so they depend on it running first. One CountDownTimer per holder refreshes the time
 * text each second. The timer is cancelled when the holder is rebound to an item that needs none,
 * or when a new one starts.
 */
package quadatro.customViews;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;
import com.squareup.picasso.Picasso;

import quadatro.model.IGIItem;
import quadatro.model.IGIRaffleItem;
import quadatro.support.IGIUtils;

public class IGIItemCardView extends RecyclerView.ViewHolder {

    public ImageView cardIV;
    public TextView cardTitleTV;
    public TextView info1HeadingTV;
    public TextView info1DetailsTV;
    public TextView info2HeadingTV;
    public TextView info2DetailsTV;
    public CardView cardView;
    public ImageButton itemTypeBtn;
    public ImageButton photoMatchBtn;
    public ImageButton verifiedBtn;
    Context context;
    public IGIItem refItem;
    /**
     * Kept on the holder so a rebind can cancel the previous item's countdown before it writes to
     * the reused TextView.
     */
    public CountDownTimer timer;
    public TextView digitalItemLabel;
    public ImageView labelIV;

    public IGIItemCardView(Context context, View itemView) {
        super(itemView);
        this.context = context;
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        cardIV = (ImageView) itemView.findViewById(R.id.imageView3);
        labelIV = (ImageView) itemView.findViewById(R.id.label_image_view);
        info1HeadingTV = (TextView) itemView.findViewById(R.id.info1_heading);
        info1DetailsTV = (TextView) itemView.findViewById(R.id.info1_details);
        info2HeadingTV = (TextView) itemView.findViewById(R.id.info2_heading);
        info2DetailsTV = (TextView) itemView.findViewById(R.id.info2_details);
        itemTypeBtn = (ImageButton) itemView.findViewById(R.id.item_type_button);
        photoMatchBtn = (ImageButton) itemView.findViewById(R.id.photo_match_button);
        verifiedBtn = (ImageButton) itemView.findViewById(R.id.verified_button);
        cardTitleTV = (TextView) itemView.findViewById(R.id.title_text_view);
        digitalItemLabel = (TextView) itemView.findViewById(R.id.digital_item_label);
    }

    public void updateItemInfoWithItem(IGIItem item) {

        refItem = item;

        info1HeadingTV.setText(refItem.priceTitleString());
        info1DetailsTV.setText(refItem.priceString());

        info2HeadingTV.setText(refItem.timeLeftTitleString());
        info2DetailsTV.setText(refItem.timeLeftAsString());

        loadCommonItems();

        // Timed items get blue text and a running countdown. Otherwise buy-only items stay blue
        // and the rest turn red, and any timer left from the previous item is stopped.
        if (refItem.shouldStartTimer()) {
            info2DetailsTV.setTextColor(Color.parseColor("#288FD3"));
            startTimer();
        } else {
            if (refItem.itemType.equals(context.getString(R.string.ItemTypeBuyOnly))) {
                info2DetailsTV.setTextColor(Color.parseColor("#288FD3"));
            } else {
                info2DetailsTV.setTextColor(Color.RED);
            }
            if (timer != null) {
                timer.cancel();
            }
        }

        // INVISIBLE keeps the label's space. A free raffle below replaces whichever label was
        // chosen here.
        if (refItem.isFreeShipping) {
            labelIV.setVisibility(View.VISIBLE);
            labelIV.setImageResource(refItem.isCharityAuction ? R.drawable.igi_charity_auction_label : R.drawable.igi_free_shipping_label);
        } else {
            labelIV.setVisibility(View.INVISIBLE);
        }

        if (refItem.itemType.equals(context.getString(R.string.ItemTypeRaffle))) {
            if (((IGIRaffleItem)refItem).price == 0) {
                labelIV.setVisibility(View.VISIBLE);
                labelIV.setImageResource(R.drawable.igi_free_giveaway_label);
            }
        }
    }

    public void loadCommonItems(){

        // Does nothing until updateItemInfoWithItem has set refItem.
        if(null!=refItem){
            // The holder is reused across items, so the previous item's picture (or its pending
            // load) is cleared first; an item with no picture then shows none.
            Picasso.get().cancelRequest(cardIV);
            cardIV.setImageDrawable(null);
            if (refItem.isDigital && !refItem.isPackage) {
                if (!refItem.thumbnailUrl.equals("")) {
                    // resize(500, 0) scales to a width of 500 px and keeps the aspect ratio;
                    // onlyScaleDown leaves smaller images at their size. Digital non-package items
                    // use the thumbnail, and other items use their first photo.
                    Picasso.get().load(refItem.thumbnailUrl).resize(500,0).onlyScaleDown().into(cardIV);
                }
            } else if (refItem.photos.size() > 0) {
                Picasso.get().load(refItem.photos.get(0).largeUrl).resize(500,0).onlyScaleDown().into(cardIV);
            }

            cardTitleTV.setText(refItem.title);
            // Digital takes precedence over tradable physical. When neither applies, the label is
            // hidden but keeps its space.
            if(refItem.isDigital){
                digitalItemLabel.setText("link");
                digitalItemLabel.setVisibility(View.VISIBLE);
            }
            else if(refItem.isTradablePhysicalItem){
                digitalItemLabel.setText("retweet");
                digitalItemLabel.setVisibility(View.VISIBLE);
            }
            else {
                digitalItemLabel.setVisibility(View.INVISIBLE);
            }
            updateItemTypeDetails();
            photoMatchBtn.setVisibility(refItem.hasPhotoMatching ? View.VISIBLE : View.GONE);
            verifiedBtn.setVisibility(refItem.isCertified ? View.VISIBLE : View.GONE);
        }

    }

    private void updateItemTypeDetails() {

        itemTypeBtn.setImageResource(refItem.itemTypeIcon);
        // The listener reads refItem at click time, so it shows the info of whichever item is
        // bound to the holder when tapped.
        itemTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IGIUtils.showPromptForTitleAndMessage(refItem.infoTitle, refItem.infoMessage, v.getContext());

            }
        });
    }

    private void startTimer() {
        if (timer != null){
            timer.cancel();
        }
        // The countdown length is the item's remaining time in milliseconds, with one tick per
        // second.
        timer = new CountDownTimer(refItem.timeLeft(), 1000) {

            public void onTick(long millisUntilFinished) {
                // Each tick re-reads the item's own timeLeft instead of using millisUntilFinished,
                // so the text follows the item's clock.
                info2DetailsTV.setText(refItem.timeLeftAsString());
                long timeLeftInMS = refItem.timeLeft();

                // Alpha is restored to full on each tick, before any blink animation starts.
                info2DetailsTV.setAlpha(1);

                // The lower bound keeps an already expired time from blinking. Each blink fades
                // from opaque to transparent over one second, matching the tick interval.
                if (timeLeftInMS>=0 && timeLeftInMS <= 30000) {
                    //30 seconds
                    AlphaAnimation anim = new AlphaAnimation(1f, 0f);
                    anim.setDuration(1000); //You can manage the time of the blink with this parameter
                    info2DetailsTV.startAnimation(anim);
                }
            }

            public void onFinish() {
                // Once the countdown ends, the time text stays at Waiting until the holder is
                // rebound.
                info2DetailsTV.setText("Waiting");
            }
        }.start();
    }
}
