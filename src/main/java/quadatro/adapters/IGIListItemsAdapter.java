/*
 * Renders rows for a mix of bid, buy, auction and raffle items. getView picks the branch by
 * comparing each item's itemType with type-name string resources, then casts the item to the
 * matching subclass. Rows are recycled through a ViewHolder kept in the view tag. The shared
 * captions and status colour are reset before the branch runs, and each branch then writes title,
 * price, status and a winning or type caption.
 */
package quadatro.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.igotitinc.igilibraryv2.R;

import quadatro.model.IGIAuctionItem;
import quadatro.model.IGIBidItem;
import quadatro.model.IGIBuyItem;
import quadatro.model.IGIItem;
import quadatro.model.IGIRaffleItem;

import java.util.List;

public class IGIListItemsAdapter extends ArrayAdapter {
    private Context context;

    /**
     * objects must hold IGIItem instances whose runtime class matches their itemType string,
     * because getView casts on that basis; for example, a bid-only type must be an IGIBidItem.
     */
    public IGIListItemsAdapter(Context context, List objects) {
        super(context, R.layout.item_list_item, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IGIItem item = (IGIItem) getItem(position);

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wishlist_item, null);

            holder = new ViewHolder();
            holder.titleTV = (TextView) convertView.findViewById(R.id.title_text_view);
            holder.priceTitleTV = (TextView) convertView.findViewById(R.id.price_title_text_view);
            holder.priceTV = (TextView) convertView.findViewById(R.id.price_text_view);
            holder.statusTitleTV = (TextView) convertView.findViewById(R.id.size_title_text_view);
            holder.statusTV = (TextView) convertView.findViewById(R.id.status_text_view);
            holder.itemTypeTV = (TextView) convertView.findViewById(R.id.item_type_text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The colour and captions are reset on every bind because only the bid branch sets them
        // and rows are recycled.
        holder.statusTV.setTextColor(Color.BLACK);
        holder.priceTitleTV.setText(R.string.igi_price);
        holder.statusTitleTV.setText(R.string.igi_status);
        if (item.itemType.equals(context.getString(R.string.ItemTypeBidOnly))) {
            IGIBidItem bidItem = (IGIBidItem) item;

            holder.titleTV.setText(bidItem.title);

            // The price is the current bid formatted to cents, so 7.5 becomes $7.50.
            String bidString = String.format("$%.2f", bidItem.currentBidAmount());
            holder.priceTV.setText(bidString);

            holder.statusTitleTV.setText("Time Remaining");
            holder.statusTV.setText(bidItem.timeLeftAsString());
            // timeLeft is in milliseconds, so 300000 is five minutes and 3600000 is one hour. With
            // four minutes left the text is red, with thirty minutes yellow, and with two hours
            // green.
            if (bidItem.timeLeft() <= 300000) {
                holder.statusTV.setTextColor(Color.RED);
            } else if (bidItem.timeLeft() <= 3600000) {
                holder.statusTV.setTextColor(Color.YELLOW);
            } else {
                holder.statusTV.setTextColor(Color.GREEN);
            }

            // A sealed-bid item is checked first, so it always shows the entered-bid caption in
            // green whatever isCurrentUserHighestBidder returns. Only other auction types reach
            // the winning check.
            if (bidItem.auctionType == IGIBidItem.IGI_AUCTION_TYPE.IGI_AUCTION_TYPE_SEALED_BID) {
                holder.priceTitleTV.setText("Minimum Bid");
                holder.itemTypeTV.setText("You've Entered your Bid");
                holder.itemTypeTV.setTextColor(Color.parseColor("#00ff00"));
            } else if (bidItem.isCurrentUserHighestBidder()) {
                holder.itemTypeTV.setText("You're Winning");
                holder.itemTypeTV.setTextColor(Color.parseColor("#00ff00"));
            } else {
                holder.itemTypeTV.setText("You're NOT Winning");
                holder.itemTypeTV.setTextColor(Color.parseColor("#ff0000"));
            }

        } else if (item.itemType.equals(context.getString(R.string.ItemTypeBuyOnly))) {
            IGIBuyItem buyItem = (IGIBuyItem) item;

            holder.titleTV.setText(buyItem.title);

            String priceString = String.format("$%.2f", buyItem.price);
            holder.priceTV.setText(priceString);

            // The status shows N/A and the caption is blanked, so a recycled row's winning text
            // does not remain.
            holder.statusTV.setText("N/A");
            holder.itemTypeTV.setText("");

        } else if (item.itemType.equals(context.getString(R.string.ItemTypeAuction))) {

            IGIAuctionItem auctionItem = (IGIAuctionItem) item;

            holder.titleTV.setText(auctionItem.title);

            // The price comes from the current auction record, which must be non-null for auction
            // items.
            String currentBidString = String.format("$%.2f", auctionItem.currentAuction.price);
            holder.priceTV.setText(currentBidString);

            holder.statusTV.setText(auctionItem.status);

            // Winning is derived from the loser flag, so any auction not marked as lost shows as
            // winning.
            if (!auctionItem.currentAuction.isCurrentUserLoser) {
                holder.itemTypeTV.setText("You’re Winning");
                holder.itemTypeTV.setTextColor(Color.parseColor("#00ff00"));
            } else {
                holder.itemTypeTV.setText("You’re NOT Winning");
                holder.itemTypeTV.setTextColor(Color.parseColor("#ff0000"));
            }
        } else if (item.itemType.equals(context.getString(R.string.ItemTypeRaffle))) {
            IGIRaffleItem raffleItem = (IGIRaffleItem) item;

            holder.titleTV.setText(raffleItem.title);

            String currentBidString = String.format("$%.2f", raffleItem.price);
            holder.priceTV.setText(currentBidString);

            // Raffle rows show the item's own status text and clear the type caption, since they
            // have no winning state.
            holder.statusTV.setText(raffleItem.status);
            holder.itemTypeTV.setText("");
        }

        return convertView;
    }

    /**
     * statusTitleTV is looked up by the size title id, so the status caption occupies that view in
     * the layout.
     */
    private class ViewHolder {
        TextView titleTV;
        TextView priceTitleTV;
        TextView priceTV;
        TextView statusTitleTV;
        TextView statusTV;
        TextView itemTypeTV;
    }

}
