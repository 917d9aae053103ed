/*
 * Binds each BalanceHistoryItem to a row showing its type, balance and date text. getView reuses a
 * recycled row when the list offers one and otherwise inflates the given layout. getViewHolder
 * then finds the row's three TextViews once and keeps them in the view's tag, so later binds of
 * the same row view skip the lookups. The constructor's list is both the ArrayAdapter's data and
 * the items field.
 */
package org.torrovik.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.ixrevan.android.commons.BalanceHistoryItem;
import org.ixrevan.android.R;

public class BalanceHistoryListViewAdapter extends ArrayAdapter<BalanceHistoryItem> {
    private int layoutResource;
    private LayoutInflater inflater;
    private ListView listView;
    private List<BalanceHistoryItem> items = Collections.emptyList();

    public BalanceHistoryListViewAdapter(Context context, int layoutResource, List<BalanceHistoryItem> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * The position indexes the backing list through getItem, so it must be below the adapter's
     * count; the parent is not passed to inflate, so a new row is built without a root.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(layoutResource, null);
        }
        else {
            view = convertView;
        }

        // The holder must come before the setText calls because it supplies the child views that
        // receive the item's values.
        ViewHolder holder = getViewHolder(view);
        final BalanceHistoryItem item = getItem(position);

        holder.type.setText(item.getType());
        holder.balance.setText(item.getBalance());
        holder.date.setText(item.getDate());
        return view;
    }

    private ViewHolder getViewHolder(View workingView) {
        ViewHolder holder;
        Object tag = workingView.getTag();

        // A freshly inflated row has no tag, so it gets a new holder stored with setTag. The
        // layout must contain all three ids, otherwise a field stays null and setText in getView
        // throws.
        if (tag != null && tag instanceof ViewHolder) {
            holder = (ViewHolder) tag;
        }
        else {
            holder = new ViewHolder();
            holder.type = (TextView) workingView.findViewById(R.id.down);
            holder.balance = (TextView) workingView.findViewById(R.id.action_bar);
            holder.date = (TextView) workingView.findViewById(R.id.listview);
            workingView.setTag(holder);
        }

        return holder;
    }

    private class ViewHolder {
        TextView type;
        TextView balance;
        TextView date;
    }
}
