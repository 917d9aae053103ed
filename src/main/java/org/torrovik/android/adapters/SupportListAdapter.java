/*
 * Shows SupportItem rows with a theme, the last message, a status and an avatar. getView reuses a
 * recycled row or inflates the given layout, and getViewHolder caches its three TextViews and
 * ImageView in the view's tag. Picasso loads the avatar into the ImageView asynchronously. The
 * constructor's list is both the ArrayAdapter's data and what getItems returns, so callers see and
 * can change the same entries the list displays.
 */
package org.torrovik.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import org.ixrevan.android.commons.SupportItem;
import org.ixrevan.android.R;

public class SupportListAdapter extends ArrayAdapter<SupportItem> {

    private Context ctx;
    private int layoutResource;
    private LayoutInflater inflater;
    private List<SupportItem> items = Collections.emptyList();

    public SupportListAdapter(Context context, int layoutResource, List<SupportItem> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.ctx = context;
    }

    /**
     * The list is shared with the ArrayAdapter rather than copied, so adding or removing entries
     * through it changes which rows appear.
     */
    public List<SupportItem> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A null convertView means the list has no row to recycle, so one is inflated from
        // layoutResource without a root.
        if (convertView == null) {
            view = inflater.inflate(layoutResource, null);
        }
        else {
            view = convertView;
        }

        // The holder comes from the view's tag when present, which keeps findViewById out of every
        // bind after a row's first.
        ViewHolder holder = getViewHolder(view);
        final SupportItem supportItem = getItem(position);

        holder.theme.setText(supportItem.getTheme());
        holder.lastMessage.setText(supportItem.getLastMessage());
        holder.status.setText(supportItem.getStatus());
        // Picasso ties the request to the ImageView, so when a row is reused for another item the
        // newer avatar load replaces the pending one.
        Picasso.with(getContext())
                .load(supportItem.getAvatar())
                .into(holder.avatar);

        return view;
    }

    private ViewHolder getViewHolder(View workingView) {
        ViewHolder holder;
        Object tag = workingView.getTag();

        // A row reaching here without a ViewHolder tag is tagged with a new holder after four id
        // lookups. The layout must define every one of those ids, or the matching setter in
        // getView fails on null.
        if (tag != null && tag instanceof ViewHolder) {
            holder = (ViewHolder) tag;
        }
        else {
            holder = new ViewHolder();
            holder.theme = (TextView) workingView.findViewById(R.id.line);
            holder.lastMessage = (TextView) workingView.findViewById(R.id.errorMessage);
            holder.status = (TextView) workingView.findViewById(R.id.loading);
            holder.avatar = (ImageView) workingView.findViewById(R.id.gw);
            workingView.setTag(holder);
        }

        return holder;
    }

    private class ViewHolder {
        TextView theme;
        TextView lastMessage;
        TextView status;
        ImageView avatar;
    }
}
