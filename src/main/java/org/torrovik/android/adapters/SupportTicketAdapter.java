/*
 * Shows SupportItem entries as messages with the author's name, the message rendered from HTML,
 * its creation time and an avatar. getView reuses a recycled row or inflates the layout, then
 * getViewHolder returns the cached holder kept in the view's tag. Picasso loads the avatar
 * asynchronously into the ImageView. getItems returns the same list object the constructor passed
 * to the ArrayAdapter.
 */
package org.torrovik.android.adapters;

import android.content.Context;
import android.text.Html;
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

public class SupportTicketAdapter extends ArrayAdapter<SupportItem>{
    private int layoutResource;
    private LayoutInflater inflater;
    private List<SupportItem> items = Collections.emptyList();

    public SupportTicketAdapter(Context context, int layoutResource, List<SupportItem> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * Not a copy: changes made through this list change the adapter's own data.
     */
    public List<SupportItem> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Without a view to recycle, a new row is inflated from layoutResource; the parent
        // argument is not passed along.
        if (convertView == null) {
            view = inflater.inflate(layoutResource, null);
        }
        else {
            view = convertView;
        }

        ViewHolder holder = getViewHolder(view);
        final SupportItem supportItem = getItem(position);

        holder.name.setText(supportItem.getName());
        // Html.fromHtml parses the message text as HTML, so tags such as line breaks or bold
        // render as formatting instead of showing literally.
        holder.message.setText( Html.fromHtml(supportItem.getMessage()) );
        holder.created.setText(supportItem.getCreated());
        // The image request is tied to the ImageView, so a reused row's newer avatar load replaces
        // any earlier one still pending.
        Picasso.with(getContext())
                .load(supportItem.getAvatar())
                .into(holder.avatar);

        return view;
    }

    private ViewHolder getViewHolder(View workingView) {
        ViewHolder holder;
        Object tag = workingView.getTag();

        // An untagged row, which is the case on its first bind, gets a holder from four id lookups
        // stored with setTag. A missing id leaves a null field that makes getView throw.
        if (tag != null && tag instanceof ViewHolder) {
            holder = (ViewHolder) tag;
        }
        else {
            holder = new ViewHolder();
            holder.name = (TextView) workingView.findViewById(R.id.refresh_img);
            holder.message = (TextView) workingView.findViewById(R.id.rateWrap);
            holder.created = (TextView) workingView.findViewById(R.id.search_button);
            holder.avatar = (ImageView) workingView.findViewById(R.id.gw);
            workingView.setTag(holder);
        }

        return holder;
    }

    private class ViewHolder {
        TextView name;
        TextView message;
        TextView created;
        ImageView avatar;
    }
}
