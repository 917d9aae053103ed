/*
 * Lists the user's own orders, one Task per row. getView reuses a recycled row when one is given
 * and gets its cached views through getViewHolder. It then fills the name, status and completed
 * count from the Task and has Picasso load the picture. The list passed in is both the
 * ArrayAdapter's backing list and the one getItems returns, so changes made through either are
 * seen by both.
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

import java.util.List;

import org.ixrevan.android.commons.Task;
import org.ixrevan.android.R;

/**
 * Shows one of the user's own orders per row: picture, name, status text and completed count.
 */
public class MyTasksListViewAdapter extends ArrayAdapter<Task> {
    private int layoutResource;
    private LayoutInflater inflater;
    private List<Task> items;

    public MyTasksListViewAdapter(Context context, List<Task> items) {
        // Defaults the row layout to list_item_my_orders, which must contain img, name, status and
        // count.
        this(context, R.layout.list_item_my_orders, items);
    }

    public MyTasksListViewAdapter(Context context, int layoutResource, List<Task> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * Returns the list passed to the constructor, the one this ArrayAdapter was built on.
     */
    public List<Task> getItems() {
        return items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(layoutResource, null);
        }
        else {
            view = convertView;
        }

        MyTasksListViewAdapterViewHolder holder = getViewHolder(view);
        // getItem reads the backing list. The position comes from the ListView and stays within
        // getCount.
        final Task task = getItem(position);

        holder.name.setText(task.getName());
        holder.status.setText(task.getStatusText());
        holder.count.setText(task.getCompleted());
        // Picasso loads in the background. A new into() on the same ImageView replaces the earlier
        // request, so a reused row does not end up showing the previous task's picture.
        Picasso.with(getContext())
                .load(task.getImg())
                .into(holder.photo);

        return view;
    }

    private MyTasksListViewAdapterViewHolder getViewHolder(View workingView) {
        MyTasksListViewAdapterViewHolder holder;
        Object tag = workingView.getTag();

        // The views are looked up once per row and then taken from the tag on reuse.
        if (tag != null && tag instanceof MyTasksListViewAdapterViewHolder) {
            holder = (MyTasksListViewAdapterViewHolder) tag;
        }
        else {
            holder = new MyTasksListViewAdapterViewHolder();
            holder.photo = (ImageView) workingView.findViewById(R.id.img);
            holder.name = (TextView) workingView.findViewById(R.id.name);
            holder.status = (TextView) workingView.findViewById(R.id.status);
            holder.count = (TextView) workingView.findViewById(R.id.count);
            workingView.setTag(holder);
        }

        return holder;
    }
}
