/*
 * Renders ChatMessage rows with the sender's avatar, user name, message text and creation time.
 * getView takes a recycled row or inflates the layout, then fetches its cached ViewHolder through
 * getViewHolder and fills the text fields. Picasso loads the avatar from the message into the
 * ImageView. getItems returns the list object passed to the constructor, which the ArrayAdapter
 * also holds as its data.
 */
package org.torrovik.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import org.ixrevan.android.commons.ChatMessage;
import org.ixrevan.android.R;

public class ChatListViewAdapter extends ArrayAdapter<ChatMessage> {
    private int layoutResource;
    private LayoutInflater inflater;
    private ListView listView;
    private List<ChatMessage> items = Collections.emptyList();

    public ChatListViewAdapter(Context context, int layoutResource, List<ChatMessage> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // Inflated without a root view, so the parent argument given to getView is not used
            // for the new row.
            view = inflater.inflate(layoutResource, null);
        }
        else {
            view = convertView;
        }

        // The holder is read from the view's tag, so on a recycled row no findViewById call runs
        // here.
        ViewHolder holder = getViewHolder(view);
        final ChatMessage chatMessage = getItem(position);

        holder.text.setText(chatMessage.getText());
        holder.userName.setText(chatMessage.getUserName());
        holder.created.setText(chatMessage.getCreated());
        // The load is asynchronous, and Picasso ties the request to the ImageView. When a recycled
        // row is rebound, its earlier request is replaced instead of finishing into a row that now
        // shows another message.
        Picasso.with(getContext())
                .load(chatMessage.getAvatar())
                .into(holder.avatar);

        return view;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * This is the same list the constructor received, not a copy, so changes to it alter what the
     * adapter shows.
     */
    public List<ChatMessage> getItems() {
        return items;
    }

    private ViewHolder getViewHolder(View workingView) {
        ViewHolder holder;
        Object tag = workingView.getTag();

        // The first bind of a row view builds the holder with four id lookups and stores it as the
        // tag. Each id must exist in the layout, or the matching setText or Picasso call in
        // getView fails on a null view.
        if (tag != null && tag instanceof ViewHolder) {
            holder = (ViewHolder) tag;
        }
        else {
            holder = new ViewHolder();
            holder.avatar = (ImageView) workingView.findViewById(R.id.img);
            holder.userName = (TextView) workingView.findViewById(R.id.search_badge);
            holder.text = (TextView) workingView.findViewById(R.id.search_edit_frame);
            holder.created = (TextView) workingView.findViewById(R.id.search_button);
            workingView.setTag(holder);
        }

        return holder;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView userName;
        TextView text;
        TextView created;
    }
}
