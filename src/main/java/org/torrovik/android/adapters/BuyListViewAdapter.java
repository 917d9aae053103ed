/*
 * Shows purchasable SkuDetails entries, one per row, with the title in bold, the price text and
 * the description. getView reuses a recycled row or inflates the layout, and getViewHolder caches
 * the row's three TextViews in the view's tag. As a result, findViewById runs only the first time
 * a row view is bound. The list given to the constructor is held only by the ArrayAdapter.
 */
package org.torrovik.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.anjlab.android.iab.v3.SkuDetails;

import java.util.List;

import org.ixrevan.android.R;

public class BuyListViewAdapter extends ArrayAdapter<SkuDetails> {
    private final int layoutResource;
    private final LayoutInflater inflater;

    public BuyListViewAdapter(Context context, int layoutResource, List<SkuDetails> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(layoutResource, null);
        } else {
            view = convertView;
        }

        ViewHolder holder = getViewHolder(view);
        final SkuDetails item = getItem(position);

        // Bold is applied on every bind, not only when the row is created, so a recycled row shows
        // the title bold regardless of how it was styled before.
        holder.amount.setTypeface(null, Typeface.BOLD);
        holder.amount.setText( item.title );
        holder.price.setText( item.priceText );
        holder.desc.setText(item.description);
        return view;
    }

    private ViewHolder getViewHolder(View workingView) {
        ViewHolder holder;
        Object tag = workingView.getTag();

        // A new row gets its holder from three id lookups and is tagged with it, while a recycled
        // row returns the holder it already carries. A missing id leaves a null field that fails
        // in getView.
        if (tag != null && tag instanceof ViewHolder)
            holder = (ViewHolder) tag;
        else {
            holder = new ViewHolder();
            holder.amount = (TextView) workingView.findViewById(R.id.reload);
            holder.price = (TextView) workingView.findViewById(R.id.search_voice_btn);
            holder.desc = (TextView) workingView.findViewById(R.id.refresh);

            workingView.setTag(holder);
        }

        return holder;
    }

    private class ViewHolder {
        TextView amount;
        TextView price;
        TextView desc;
    }
}
