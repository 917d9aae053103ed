/*
 * Shows the tasks the user can do to earn, one Task per row with picture, name and reward text.
 * getView reuses a recycled row when given one, takes its cached views from getViewHolder and lets
 * Picasso load the picture into it. The caller picks the row layout through the constructor, so
 * any layout with img, name and reward views fits.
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

import java.util.List;

import org.ixrevan.android.commons.Task;
import org.ixrevan.android.R;

/**
 * Shows one Task to earn per row: picture, name and reward text.
 */
public class TasksListViewAdapter extends ArrayAdapter<Task> {
    private int layoutResource;
    private LayoutInflater inflater;
    private ListView listView;

    public TasksListViewAdapter(Context context, int layoutResource, List<Task> items) {
        super(context, layoutResource, items);
        // The layout id is kept for getView, which inflates rows itself instead of leaving it to
        // ArrayAdapter.
        this.layoutResource = layoutResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(layoutResource, null);
        }
        else {
            view = convertView;
        }

        TasksListViewAdapterViewHolder holder = getViewHolder(view);
        final Task task = getItem(position);

        holder.txtTitle.setText(task.getName());
        holder.reward.setText(task.getRewardText());
        // Loads in the background. A new request on the same ImageView replaces the earlier one,
        // so a reused row gets only its own picture.
        Picasso.with(getContext())
                .load(task.getImg())
                .into(holder.imageView);

        return view;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    private TasksListViewAdapterViewHolder getViewHolder(View workingView) {
        TasksListViewAdapterViewHolder holder;
        Object tag = workingView.getTag();

        // A fresh row, with no tag or a foreign one, gets its views looked up once and stored in
        // the tag.
        if (tag != null && tag instanceof TasksListViewAdapterViewHolder) {
            holder = (TasksListViewAdapterViewHolder) tag;
        }
        else {
            holder = new TasksListViewAdapterViewHolder();
            holder.imageView = (ImageView) workingView.findViewById(R.id.img);
            holder.txtTitle = (TextView) workingView.findViewById(R.id.name);
            holder.reward = (TextView) workingView.findViewById(R.id.reward);
            workingView.setTag(holder);
        }

        return holder;
    }
}
