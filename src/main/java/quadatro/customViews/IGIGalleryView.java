/*
 * Shows an item's media in a swipeable pager, together with a wishlist heart, a promotional label,
 * a sponsor block and a locked-content button. init inflates the layout and looks up the child
 * views once. updateWithItem then installs a fresh ImageAdapter for the item and sets the button
 * and label visibility. The adapter maps each page position to a video surface, a thumbnail or a
 * photo, and forwards photo taps to clickListener with the photo's index. Video pages own a
 * MediaPlayer stored in their tag, which the surface callbacks prepare and reset and destroyItem
 * releases.
 */
package quadatro.customViews;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.igotitinc.igilibraryv2.R;
import com.squareup.picasso.Picasso;

import quadatro.model.IGIItem;
import quadatro.model.IGIPhoto;
import quadatro.model.IGIRaffleItem;
import quadatro.model.IGISponsor;
import quadatro.model.IGIVideo;

public class IGIGalleryView extends RelativeLayout {

    private ViewPager mPager;
    private ImageView addToWishList;
    public ImageView labelImageView;
    public RelativeLayout sponsorView;
    private ImageView sponsorLogoImageView;
    private TextView sponsorNameTextView;

    /**
     * Set by the host and called with a photo index, not a pager position, when a photo page is
     * tapped. Taps are ignored while it is null.
     */
    public IGIGalleryItemClickListener clickListener;
    public Button sponsorButton;
    public Button lockedContentButton;


    public IGIGalleryView(Context context) {
        super(context);
        init();
    }

    public IGIGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IGIGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so the child view fields are assigned before any other method
     * can run.
     */
    private void init() {
        inflate(getContext(), R.layout.gallery_view, this);

        mPager = (ViewPager) findViewById(R.id.pager);
        addToWishList = (ImageView) findViewById(R.id.iv_add_to_wishlist);
        labelImageView = (ImageView) findViewById(R.id.label_image_view);
        sponsorView = (RelativeLayout) findViewById(R.id.sponsor_view);
        sponsorLogoImageView = (ImageView) findViewById(R.id.sponsor_logo);
        sponsorNameTextView = (TextView) findViewById(R.id.sponsor_name);
        sponsorButton = (Button) findViewById(R.id.sponsor_button);
        lockedContentButton = (Button) findViewById(R.id.locked_content_button);
    }

    public void updateWithItem(IGIItem item) {
        // A null context ends the update before any adapter or visibility change.
        if (getContext() == null) {
            return;
        }

        // A new adapter on each call replaces the old page set, so the page count follows the
        // latest item.
        ImageAdapter imageAdapter = new ImageAdapter(this.getContext(), item);
        mPager.setAdapter(imageAdapter);

        // Digital items that are not packages get a single preview page (see getCount) and show
        // the locked-content button. All other items hide the button.
        if (item.isDigital && !item.isPackage) {
            lockedContentButton.setVisibility(VISIBLE);
        } else {
            lockedContentButton.setVisibility(GONE);
        }

        // Free shipping shows a label, using the charity image for charity auctions. INVISIBLE
        // keeps the label's space in the layout.
        if (item.isFreeShipping) {
            labelImageView.setVisibility(View.VISIBLE);
            labelImageView.setImageResource(item.isCharityAuction ? R.drawable.igi_charity_auction_label : R.drawable.igi_free_shipping_label);
        } else {
            labelImageView.setVisibility(View.INVISIBLE);
        }

        // This check runs last, so a free raffle's giveaway label overrides the shipping label.
        // The raffle test uses a literal type string, and the price must be exactly zero.
        if (item.itemType.equals("Raffle") && ((IGIRaffleItem)item).price == 0) {
            labelImageView.setVisibility(View.VISIBLE);
            labelImageView.setImageResource(R.drawable.igi_free_giveaway_label);
        }
    }

    /**
     * sponsor.photo must be non-null. Picasso loads the logo asynchronously, while the name is set
     * at once.
     */
    public void updateSponsorView(IGISponsor sponsor) {
        Picasso.get().load(sponsor.photo.largeUrl).into(sponsorLogoImageView);
        sponsorNameTextView.setText(sponsor.name);
    }

    public void setOnClickToWishlist(OnClickListener listener) {
        addToWishList.setOnClickListener(listener);
    }

    public void setOnClickLockedContentListener(OnClickListener listener) {
        lockedContentButton.setOnClickListener(listener);
    }

    /**
     * true shows the filled heart and false the outline.
     */
    public void setWishListIcon(boolean fill) {

        if (fill) {
            this.addToWishList.setImageResource(R.drawable.ic_heart_filled);
        }
        else {
            this.addToWishList.setImageResource(R.drawable.ic_heart_unfill);
        }
    }

    public interface IGIGalleryItemClickListener {
        void imageClicked(int index);
    }

    private class ImageAdapter extends PagerAdapter {
        Context context;

        private IGIItem item;

        ImageAdapter(Context context, IGIItem item){
            this.context=context;
            this.item = item;
        }
        @Override
        public int getCount() {
            // Two videos and three photos give five pages. A digital non-package item gives one
            // page whatever its lists hold.
            if (item.isDigital && !item.isPackage) {
                return 1;
            }
            return item.photos.size() + item.videos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The preview page wraps previewAssetUrl in a new IGIVideo so it can reuse
            // getVideoView.
            if (item.isDigital && !item.isPackage) {
                IGIVideo video = new IGIVideo();
                video.videoUrl = item.previewAssetUrl;
                SurfaceView vw = getVideoView(video);
                container.addView(vw);
                return vw;
            }

            // Each position below videos.size() shows the item's thumbnail and gets no click
            // listener. Later positions index into photos after subtracting the video count: with
            // two videos, position 3 shows photos.get(1) and a tap reports index 1.
            if (item.videos.size() > 0 && position < item.videos.size()) {
                IGIPhoto photo = new IGIPhoto();
                photo.largeUrl = item.thumbnailUrl;
                ImageView imageView = getPhotoView(photo);
                ((ViewPager) container).addView(imageView,0);
                return imageView;
            }else {
                ImageView imageView = getPhotoView(item.photos.get(position - item.videos.size()));
                ((ViewPager) container).addView(imageView, 0);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.v("IGIGalleryView", "Gallery item clicked at index "+position);
                        if (clickListener != null) {
                            clickListener.imageClicked(position - item.videos.size());
                        }
                    }
                });
                return imageView;
            }
        }

        private ImageView getPhotoView(IGIPhoto photo){
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // An empty largeUrl skips the load and leaves the view blank; largeUrl must be
            // non-null.
            if (!photo.largeUrl.equals("")) {
                    Picasso.get().load(photo.largeUrl).into(imageView);
            }

            return imageView;
        }

        private SurfaceView getVideoView(final IGIVideo video){
            final SurfaceView videoSV = new SurfaceView(context);
            // setZOrderOnTop places the video surface above the window that holds the pager's
            // other views.
            videoSV.setZOrderOnTop(true);
            SurfaceHolder videoHolder = videoSV.getHolder();
            final MediaPlayer mediaPlayer = new MediaPlayer();
            // The player is stored in the view's tag so destroyItem can find and release it.
            videoSV.setTag(mediaPlayer);
            videoHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {

                    if (mediaPlayer != null) {
                        mediaPlayer.setDisplay(surfaceHolder);
                        Uri uri = Uri.parse(video.videoUrl);

                        // The data source is set and preparation starts only once a surface
                        // exists. prepareAsync returns at once and playback starts in onPrepared.
                        // Any exception, such as one from an unparsable source, is printed and
                        // leaves the page without playback.
                        try
                        {
                            mediaPlayer.setDataSource(context,uri);
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mediaPlayer) {
                                    mediaPlayer.start();
                                }
                            });
                            mediaPlayer.prepareAsync();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    // The player is reset with its surface (e.g. when the app goes to the
                    // background), so surfaceCreated can set it up and play again.
                    mediaPlayer.reset();
                }
            });
            return videoSV;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            // A video page's player is released with its page.
            if (((View) object).getTag() instanceof MediaPlayer) ((MediaPlayer) ((View) object).getTag()).release();
        }
    }
}
