/*
 * Binds a list of request items to rows showing title, charged price, SKU and a coloured status
 * caption. getView either reuses a recycled row through the ViewHolder kept in its tag, or
 * inflates a new row and stores a holder there. It then writes every field on each call, so no
 * text or colour from the request that last used the row stays behind.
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

import quadatro.model.IGIItem;
import quadatro.model.IGIRequestItem;

import java.util.List;

public class IGIItemsAdapter extends ArrayAdapter {
    private Context context;

    /**
     * objects must hold IGIRequestItem values, because getView casts each element to that type.
     */
    public IGIItemsAdapter(Context context, List objects) {
        super(context, R.layout.item_list_item, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IGIRequestItem requestItem = (IGIRequestItem) getItem(position);
        IGIItem item = requestItem.eventItem;

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_list_item, null);

            holder = new ViewHolder();
            holder.titleTV = (TextView) convertView.findViewById(R.id.title_text_view);
            holder.priceTitleTV = (TextView) convertView.findViewById(R.id.price_title_text_view);
            holder.priceTV = (TextView) convertView.findViewById(R.id.price_text_view);
            holder.sizeTitleTV = (TextView) convertView.findViewById(R.id.size_title_text_view);
            holder.sizeTV = (TextView) convertView.findViewById(R.id.size_text_view);
            holder.itemTypeTV = (TextView) convertView.findViewById(R.id.item_type_text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row's title and SKU are cleared when the request has no event item.
        if (item != null) {
            holder.titleTV.setText(item.title);
        } else {
            holder.titleTV.setText("");
        }
        // The price comes from the request's charged amount rather than from the item, formatted
        // to two decimals, so 12.5 shows as $12.50.
        holder.priceTV.setText(String.format("$%.2f", requestItem.chargedAmount()));

        if (requestItem.eventItem != null) {
            holder.sizeTitleTV.setText("SKU:");
            holder.sizeTV.setText(requestItem.eventItem.getSkuId());
        } else {
            holder.sizeTitleTV.setText("");
            holder.sizeTV.setText("");
        }


        // Status order: a failed payment wins over everything else. An available, unclaimed
        // request reads as purchased or won in green. Any other state falls back to the request's
        // own label in orange. Each branch sets both text and colour because rows are reused.
        if (requestItem.isPaymentFailed()){
            holder.itemTypeTV.setText("PAYMENT FAILED");
            holder.itemTypeTV.setTextColor(Color.parseColor("#ff0000"));
        } else if (requestItem.isAvailable() && !requestItem.claimed){
            // The buy-only test compares itemType with a string resource. A request without an
            // event item, or with any other type, counts as won.
            if (requestItem.eventItem != null && requestItem.eventItem.itemType.equals(context.getString(R.string.ItemTypeBuyOnly))) {
                holder.itemTypeTV.setText("YOU PURCHASED");
            }else{
                holder.itemTypeTV.setText("YOU WON");
            }
            holder.itemTypeTV.setTextColor(Color.parseColor("#00ff00"));
        }else{
            holder.itemTypeTV.setText(requestItem.label());
            holder.itemTypeTV.setTextColor(Color.parseColor("#ffa500"));

        }
        return convertView;
    }

    /**
     * Caches the row's TextView lookups so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        TextView titleTV;
        TextView priceTitleTV;
        TextView priceTV;
        TextView sizeTitleTV;
        TextView sizeTV;
        TextView itemTypeTV;
    }

}
