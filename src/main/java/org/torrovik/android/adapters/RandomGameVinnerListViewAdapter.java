/*
 * Lists RandomGameVinner entries, each row showing an avatar, user name, score text and the when
 * value. getView reuses a recycled row or inflates the layout, and getViewHolder supplies the
 * row's four child views from its tag. Those views are looked up only on the row view's first
 * bind. Picasso fetches the avatar into the ImageView asynchronously, and getItems returns the
 * list given to the constructor.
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

import org.ixrevan.android.commons.RandomGameVinner;
import org.ixrevan.android.R;

public class RandomGameVinnerListViewAdapter extends ArrayAdapter<RandomGameVinner>{
    private int layoutResource;
    private LayoutInflater inflater;
    private ListView listView;
    private List<RandomGameVinner> items = Collections.emptyList();

    public RandomGameVinnerListViewAdapter(Context context, int layoutResource, List<RandomGameVinner> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * Called for each visible position, which must index the backing list read by getItem; the
     * parent is not used when inflating a new row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(layoutResource, null);
        }
        else {
            view = convertView;
        }

        // Taking the holder first gives all four setters and the image load their target views
        // without searching the row again.
        ViewHolder holder = getViewHolder(view);
        final RandomGameVinner randomGameVinner = getItem(position);

        holder.when.setText(randomGameVinner.getWhen());
        holder.userName.setText(randomGameVinner.getUserName());
        holder.scores.setText(randomGameVinner.getScores());
        // Picasso binds the load to the ImageView, so a newer request on a recycled row supersedes
        // the older one. The avatar then matches the winner currently shown.
        Picasso.with(getContext())
                .load(randomGameVinner.getAvatar())
                .into(holder.avatar);

        return view;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Returns the very list the ArrayAdapter displays, not a copy, so edits to it change the rows
     * after the adapter is refreshed.
     */
    public List<RandomGameVinner> getItems() {
        return items;
    }

    private ViewHolder getViewHolder(View workingView) {
        ViewHolder holder;
        Object tag = workingView.getTag();

        // Rows lacking a ViewHolder tag, such as newly inflated ones, get a holder built from four
        // id lookups and attached with setTag. Any id absent from the layout leaves a null field
        // that makes getView throw.
        if (tag != null && tag instanceof ViewHolder) {
            holder = (ViewHolder) tag;
        }
        else {
            holder = new ViewHolder();
            holder.avatar = (ImageView) workingView.findViewById(R.id.img);
            holder.userName = (TextView) workingView.findViewById(R.id.search_badge);
            holder.scores = (TextView) workingView.findViewById(R.id.successMessage);
            holder.when = (TextView) workingView.findViewById(R.id.search_edit_frame);
            workingView.setTag(holder);
        }

        return holder;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView userName;
        TextView when;
        TextView scores;
    }
}
