/*
 * Turns one item into the rows of its detail list and serves them to a ListView through
 * BaseAdapter. The constructor calls prepareDataSource, which builds InfoItem rows in display
 * order. Which rows are built depends on the item's itemType string, on whether the item belongs
 * to the user, and on whether payment is authorized. getItemViewType maps each row's flags to a
 * layout type, and getView inflates and binds that layout. Click listeners for the section icons
 * and the plus/minus buttons are attached only when a row view is first inflated, so the setters
 * must be called before the list first draws.
 */
package quadatro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.igotitinc.igilibraryv2.R;

import quadatro.fragments.IGIRaffleItemDetailFragment;
import quadatro.model.IGIAuctionItem;
import quadatro.model.IGIBidItem;
import quadatro.model.IGIBuyItem;
import quadatro.model.IGIDiscountItem;
import quadatro.model.IGIItem;
import quadatro.model.IGIManager;
import quadatro.model.IGIRaffleItem;

import java.util.ArrayList;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class IGIItemInfoAdapter extends BaseAdapter {

    /**
     * One row of the list. isSection marks a header row, and the isMyBid, isRaffleQuantity,
     * isBuyQuantity and isRafflePackage flags select special layouts. Headers use section -1,
     * detail rows use section 0 and the payment row uses section 2.
     */
    public class InfoItem {
        boolean isSection;
        String title;
        String subtitle;
        boolean showAccessory;
        boolean showImage;
        public int section;
        public int row;
        boolean isMyBid = false;
        boolean isRaffleQuantity = false;
        boolean isRafflePackage = false;
        boolean isBuyQuantity = false;
        String description = null;
        /**
         * Only the title header built in prepareDataSource sets this to false, so only that header
         * shows the icon buttons.
         */
        public boolean iconsViewHidden = true;
        /**
         * Defaults to empty rather than null, because getView calls length() on it for every text
         * row.
         */
        public String footerText = "";

        public InfoItem(boolean isSection, String title, String subtitle, boolean showAccessory, boolean showImage, int section, int row) {
            this.isSection = isSection;
            this.title = title;
            this.subtitle = subtitle;
            this.showAccessory = showAccessory;
            this.showImage = showImage;
            this.section = section;
            this.row = row;
        }
    }

    /**
     * Caches the child views of one inflated row. Only the fields that belong to the inflated
     * layout are filled, and the others stay null.
     */
    public static class ViewHolder {
        public TextView titleTextView;
        public TextView subtitleTextView;
        public TextView showMoreTextView;
        public ImageView imageView;
        public ImageView accessoryView;
        public SegmentedControl segmentedControl;
        public Button digitalOrTradableBtn;
        public ImageButton verifiedBtn;
        public ImageButton photoMatchBtn;
        public ImageButton itemTypeBtn;
        public LinearLayout iconsView;
        public RecyclerView listView;
        public Button plusBtn;
        public Button minusBtn;
        public TextView descriptionTextView;
        public ConstraintLayout parentLayout;
        public TextView footerTextView;
    }

    /**
     * Values returned by getItemViewType. The ListView uses them to hand getView only recycled
     * views of the same layout.
     */
    private static final int TYPE_TEXT_ITEM = 0;
    private static final int TYPE_SECTION = 1;
    private static final int TYPE_USER_BID_ITEM = 2;
    private static final int TYPE_RAFFLE_QUANTITY_ITEM = 3;
    private static final int TYPE_RAFFLE_PACKAGE_ITEM = 4;
    private static final int TYPE_BUY_QUANTITY_ITEM = 5;


    private Context context;

    private LayoutInflater mInflater;
    /**
     * Called for taps on the title of every text row except position 1.
     */
    private AdapterView.OnItemClickListener listItemClick;

    /**
     * Set by the caller. It is attached to the package row's RecyclerView only if it is non-null
     * when that row is bound.
     */
    public IGIRaffleItemDetailFragment.PackagesAdapter packagesAdapter;

    private View.OnClickListener plusBtnListener;
    private View.OnClickListener minusBtnListener;
    private View.OnClickListener itemTypeClickListener;
    private View.OnClickListener photoMatchClickListener;
    private View.OnClickListener verifiedClickListener;
    private View.OnClickListener digitalOrTradableClickListener;

    /**
     * Its itemType decides which type-specific rows are added and which subclass it is cast to.
     */
    private IGIItem refItem;
    private boolean isMyItem;
    private String paymentInfoString;

    /**
     * Rows in display order, so a row's list position equals its index here.
     */
    private ArrayList<InfoItem> mData = new ArrayList<InfoItem>();

    /**
     * Rows are built at once, so refItem and the context's string resources must be ready when the
     * adapter is created.
     */
    public IGIItemInfoAdapter(Context context, IGIItem refItem, boolean isMyItem, String paymentInfo, AdapterView.OnItemClickListener listItemClick) {
        this.context = context;
        this.refItem = refItem;
        this.isMyItem = isMyItem;
        this.paymentInfoString = paymentInfo;
        this.listItemClick = listItemClick;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Build Items
        prepareDataSource();
    }

    /**
     * Stored only. The listener reaches a button when its row is inflated in getView, so rows
     * inflated earlier keep the old listener.
     */
    public void setPlusBtnClickListener(View.OnClickListener listener) {
        this.plusBtnListener = listener;
    }

    public void setMinusBtnClickListener(View.OnClickListener listener) {
        this.minusBtnListener = listener;
    }

    public void setItemTypeClickListener(View.OnClickListener listener) {
        this.itemTypeClickListener = listener;
    }

    public void setPhotoMatchClickListener(View.OnClickListener listener) {
        this.photoMatchClickListener = listener;
    }

    public void setVerifiedClickListener(View.OnClickListener listener) {
        this.verifiedClickListener = listener;
    }

    public void setDigitalOrTradableClickListener(View.OnClickListener listener) {
        this.digitalOrTradableClickListener = listener;
    }

    /**
     * Appends rows without clearing them first. Every item gets a title header and a description
     * row first. Then come the type-specific rows, the bonus points row and, except for discounts,
     * the SKU row. The payment section follows unless isMyItem is set.
     */
    private void prepareDataSource() {
        InfoItem titleItem = new InfoItem(true, refItem.itemInformationTitle(), "", false, false, -1, -1);
        titleItem.iconsViewHidden = false;
        mData.add(titleItem);

        InfoItem descItem = new InfoItem(false, refItem.itemTitleAndDescription(), "", false, false, 0, 0);
        mData.add(descItem);

        // Each branch casts refItem to the subclass that matches its type string. A type that
        // matches no branch adds no type-specific rows.
        if (refItem.itemType.equals(context.getString(R.string.ItemTypeBidOnly))) {
            IGIBidItem bidItem = (IGIBidItem)refItem;
            // Once the current bid is won, the price and next-bid rows are left out. A won bid
            // item then lists: title, description, time left, points, SKU, and the payment header
            // and row.
            if(!bidItem.currentBid.isWon()) {
                InfoItem current_bid_item  = new InfoItem(false, bidItem.priceTitleString(), bidItem.priceString(), false, false, 0, 1);
                // Sealed-bid auctions never show the high-bidder footer, even to the highest
                // bidder.
                if (bidItem.isCurrentUserHighestBidder() && bidItem.auctionType != IGIBidItem.IGI_AUCTION_TYPE.IGI_AUCTION_TYPE_SEALED_BID) {
                    current_bid_item.footerText = "You\u2019re the High Bidder";
                } else {
                    current_bid_item.footerText = "";
                }
                mData.add(current_bid_item);

                // Flagged so it renders with the plus/minus layout used for changing the bid.
                InfoItem nextBidItem = new InfoItem(false, "Next Bid:", bidItem.myBidString(), false, false, 0, 2);
                nextBidItem.isMyBid = true;
                mData.add(nextBidItem);
            }

            mData.add(new InfoItem(false, bidItem.timeLeftTitleString(), bidItem.timeLeftAsString(), false, false, 0, 3));
        } else if (refItem.itemType.equals(context.getString(R.string.ItemTypeBuyOnly))) {
            IGIBuyItem buyItem = (IGIBuyItem)refItem;
            mData.add(new InfoItem(false, "Buy It Now Price:", buyItem.priceString(), false, false, 0, 1));
            mData.add(new InfoItem(false, "Quantity Remaining:", buyItem.quantity + "", false, false, 0, 2));
            // Flagged for the plus/minus layout, so the quantity can be adjusted in place.
            InfoItem buyQuantity = new InfoItem(false, "Buy Quantity:", buyItem.buyQuantity + "", false, false, 0, 3);
            buyQuantity.isBuyQuantity = true;
            mData.add(buyQuantity);

        } else if (refItem.itemType.equals(context.getString(R.string.ItemTypeAuction))) {
            IGIAuctionItem auctionItem = (IGIAuctionItem)refItem;
            if(!auctionItem.currentAuction.isWon())
                mData.add(new InfoItem(false, auctionItem.priceTitleString(), auctionItem.priceString(), false, false, 0, 1));
            mData.add(new InfoItem(false, auctionItem.timeLeftTitleString(), auctionItem.timeLeftAsString(), false, false, 0, 2));
        } else if (refItem.itemType.equals(context.getString(R.string.ItemTypeRaffle))) {
            IGIRaffleItem raffleItem = (IGIRaffleItem)refItem;
            mData.add(new InfoItem(false, "Giveaway entry:", raffleItem.priceString(), false, false, 0, 1));
            InfoItem raffleQuantity = new InfoItem(false, "Quantity:", raffleItem.quantity + "", false, false, 0, 2);
            raffleQuantity.isRaffleQuantity = true;
            mData.add(raffleQuantity);
            mData.add(new InfoItem(false, raffleItem.timeLeftTitleString(), raffleItem.timeLeftAsString(), false, false, 0, 3));

            // Added only when the raffle has offers. Title and subtitle are empty because the row
            // shows only a horizontal list of packages.
            if (raffleItem.hasOffers()) {
                InfoItem packageItems = new InfoItem(false, "", "", false, false, 0, 4 );
                packageItems.isRafflePackage = true;
                mData.add(packageItems);
            }
        } else if (refItem.itemType.equals(context.getString(R.string.ItemTypeDiscount))) {
            IGIDiscountItem discountItem = (IGIDiscountItem)refItem;
            mData.add(new InfoItem(false, "Discount:", discountItem.priceString(), false, false, 0, 1));
            mData.add(new InfoItem(false, "Time Remaining", discountItem.timeLeftAsString(), false, false, 0, 2));
        }

        // The (int) cast drops any fraction before formatting, for example 12.9 shows as "12".
        InfoItem metabiliaItem = new InfoItem(false, "Bonus Metabilia Points:", String.format("%d", (int)refItem.bonusPoints), false, false, 0, mData.size() - 1);
        mData.add(metabiliaItem);
        // Discount items get no SKU row.
        if (!refItem.itemType.equals(context.getString(R.string.ItemTypeDiscount))) {
            InfoItem skuItem = new InfoItem(false,"SKU:",refItem.getSkuId(), false, false, 0, mData.size() - 1);
            mData.add(skuItem);
        }



        // For the user's own item the list ends here, with no payment section.
        if (isMyItem) {return;}

        // This header hides the icon buttons, unlike the title header.
        InfoItem item = new InfoItem(true, "Selected Payment Method", "", false, false, -1, -1);
        item.iconsViewHidden = true;
        mData.add(item);
        // First String = payment string or texts showing please pay
        if(IGIManager.getInstance().hasUserAuthorizedPayment()) {
            InfoItem selectedPaymentItem = new InfoItem(false, paymentInfoString, "", false, false, 2, 0);
            mData.add(selectedPaymentItem);
        }
        else {
            InfoItem selectedPaymentItem = new InfoItem(false, "Please enter your card number", "", false, false, 2, 0);
            mData.add(selectedPaymentItem);
        }
    }

    /**
     * Clearing first is needed because prepareDataSource appends. Otherwise every reload would
     * repeat the rows. notifyDataSetChanged then makes the ListView rebind.
     */
    public void reloadDataSource() {
        mData.clear();
        prepareDataSource();
        this.notifyDataSetChanged();
    }

    /**
     * The flags are checked in a fixed order and the first true one wins. A row with no flag set
     * uses the plain text layout.
     */
    @Override
    public int getItemViewType(int position) {
        InfoItem obj = getItem(position);
        if (obj.isSection) {
            return TYPE_SECTION;
        }

        if (obj.isMyBid) {
            return TYPE_USER_BID_ITEM;
        }

        if (obj.isRaffleQuantity) {
            return TYPE_RAFFLE_QUANTITY_ITEM;
        }

        if (obj.isBuyQuantity) {
            return TYPE_BUY_QUANTITY_ITEM;
        }

        if (obj.isRafflePackage) {
            return TYPE_RAFFLE_PACKAGE_ITEM;
        }

        return TYPE_TEXT_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public InfoItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id, so ids are not stable across a reload.
        return i;
    }

    public void doTitleShowMore() {

    }

    /**
     * Inflates a layout only when the ListView offers no recycled view. Otherwise it reuses the
     * holder stored in the view's tag. Binding below runs in both cases.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        IGIItemInfoAdapter.ViewHolder holder;
        int type = getItemViewType(position);
        if (view == null) {
            holder = new IGIItemInfoAdapter.ViewHolder();
            switch (type) {
                case TYPE_TEXT_ITEM:
                    // Here the title goes into showMoreTextView, not titleTextView. The binding
                    // below uses the same field.
                    view = mInflater.inflate(R.layout.info_list_item, null);
                    holder.showMoreTextView = (TextView)view.findViewById(R.id.title_text_view);
                    holder.subtitleTextView = (TextView)view.findViewById(R.id.subtitle_text_view);
                    holder.descriptionTextView = (TextView) view.findViewById(R.id.description_text_view);
                    holder.parentLayout = (ConstraintLayout) view.findViewById(R.id.parent_layout);

                    holder.footerTextView = (TextView)view.findViewById(R.id.footer_text_view);

                    break;
                case TYPE_SECTION:
                    view = mInflater.inflate(R.layout.info_list_section, null);
                    holder.titleTextView = (TextView)view.findViewById(R.id.section_title_text_view);
                    holder.iconsView = (LinearLayout) view.findViewById(R.id.icons_view);
                    holder.itemTypeBtn = (ImageButton) view.findViewById(R.id.item_type_button);
                    holder.photoMatchBtn = (ImageButton) view.findViewById(R.id.photo_match_button);
                    holder.verifiedBtn = (ImageButton) view.findViewById(R.id.verified_button);
                    holder.digitalOrTradableBtn = (Button) view.findViewById(R.id.digital_or_tradable_button);
                    holder.itemTypeBtn.setOnClickListener(this.itemTypeClickListener);
                    holder.photoMatchBtn.setOnClickListener(this.photoMatchClickListener);
                    holder.verifiedBtn.setOnClickListener(this.verifiedClickListener);
                    holder.digitalOrTradableBtn.setOnClickListener(this.digitalOrTradableClickListener);

                    break;
                case TYPE_USER_BID_ITEM:
                case TYPE_RAFFLE_QUANTITY_ITEM:
                case TYPE_BUY_QUANTITY_ITEM:
                    // Bid, raffle quantity and buy quantity rows share one layout. The plus and
                    // minus listeners therefore cannot tell which of them was tapped except
                    // through the view itself.
                    view = mInflater.inflate(R.layout.info_list_my_bid, null);
                    holder.titleTextView = (TextView)view.findViewById(R.id.title_text_view);
                    holder.subtitleTextView = (TextView)view.findViewById(R.id.subtitle_text_view);

                    holder.plusBtn = (Button) view.findViewById(R.id.plus_btn);
                    holder.plusBtn.setOnClickListener(this.plusBtnListener);
                    holder.minusBtn = (Button) view.findViewById(R.id.minus_btn);
                    holder.minusBtn.setOnClickListener(this.minusBtnListener);

                    break;
                case TYPE_RAFFLE_PACKAGE_ITEM:
                    view = mInflater.inflate(R.layout.info_list_raffle_package, null);
                    holder.listView = (RecyclerView) view.findViewById(R.id.packages_list_view);
                    break;
            }
            view.setTag(holder);
        } else {
            holder = (IGIItemInfoAdapter.ViewHolder)view.getTag();
        }

        InfoItem obj = getItem(position);
        if (obj.isSection) {
            holder.titleTextView.setText(obj.title);

            if (obj.iconsViewHidden) {
                holder.iconsView.setVisibility(View.GONE);
            } else {
                // Only the title header reaches this branch. The item's type icon is shown, and
                // the photo-match and verified buttons appear only when the item has those traits.
                holder.itemTypeBtn.setImageResource(this.refItem.itemTypeIcon);
                holder.iconsView.setVisibility(View.VISIBLE);
                holder.photoMatchBtn.setVisibility(this.refItem.hasPhotoMatching ? View.VISIBLE : View.GONE);
                holder.verifiedBtn.setVisibility(this.refItem.isCertified ? View.VISIBLE : View.GONE);

                // Digital takes precedence, so an item that is both digital and tradable shows
                // "link".
                if (this.refItem.isDigital) {
                    holder.digitalOrTradableBtn.setVisibility(View.VISIBLE);
                    holder.digitalOrTradableBtn.setText("link");
                } else if (this.refItem.isTradablePhysicalItem) {
                    holder.digitalOrTradableBtn.setVisibility(View.VISIBLE);
                    holder.digitalOrTradableBtn.setText("retweet");
                }else {
                    holder.digitalOrTradableBtn.setVisibility(View.GONE);
                }
            }
        } else if (obj.isMyBid || obj.isRaffleQuantity || obj.isBuyQuantity) {
            holder.subtitleTextView.setText(obj.subtitle);
            holder.titleTextView.setText(obj.title);

        } else if (obj.isRafflePackage) {
            // A new layout manager is built on every bind of the package row, since a RecyclerView
            // holds only one.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false);
            holder.listView.setLayoutManager(linearLayoutManager);
            if (this.packagesAdapter != null) {
                holder.listView.setAdapter(packagesAdapter);
            }
        } else {
            holder.subtitleTextView.setText(obj.subtitle);
            holder.showMoreTextView.setText(obj.title);

            // Written on every bind, so a recycled row does not keep a footer from an earlier row.
            holder.footerTextView.setText((obj.footerText.length() > 0 ? obj.footerText : ""));

            // Replaced on every bind, so the captured position always matches the row currently
            // shown.
            holder.showMoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position 1 is always the description row, since prepareDataSource adds it
                    // second. Tapping it toggles between one line and unlimited lines.
                    if(position == 1) {
                        // if click on title show more
                        TextView tv = (TextView) view;
                        if(tv.getMaxLines() == 1) {
                            tv.setMaxLines(Integer.MAX_VALUE);
                            tv.setSingleLine(false);
                        } else {
                            tv.setMaxLines(1);
                            tv.setSingleLine(true);
                        }
                    } else {
                        // Other rows forward the tap with a null AdapterView and the view's id
                        // passed as the row id.
                        listItemClick.onItemClick(null, view, position, view.getId());
                    }
                }
            });

            // prepareDataSource sets no description, so the rows it builds take this hidden
            // branch.
            if (obj.description == null) {
                holder.descriptionTextView.setText(null);
                holder.descriptionTextView.setVisibility(View.GONE);
            } else {
                holder.descriptionTextView.setText(obj.description);
                holder.descriptionTextView.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }
}
