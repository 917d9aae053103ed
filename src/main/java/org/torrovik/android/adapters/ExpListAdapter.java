/*
 * Feeds an ExpandableListView from a list of LeftMenuItem. Each item is a group row built from
 * group_row, and its getChieldMenuItems list gives child rows built from drawer_list_item. Both
 * kinds of row bind through getViewHolder, which finds the row's views once and keeps them in the
 * view's tag, so a recycled row skips those lookups. The list is read on every call and never
 * copied, so changes to it show once the list view is told to refresh.
 */
package org.torrovik.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.ixrevan.android.R;
import org.torrovik.android.commons.LeftMenuItem;

/**
 * Left menu: a group row per LeftMenuItem, its chield items as child rows. Only a group with
 * children shows the open/closed indicator.
 */
public class ExpListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private List<LeftMenuItem> groups;

    public ExpListAdapter(Context context, List<LeftMenuItem> groups) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group needs a non-null child list. An empty list makes a plain row without an
        // indicator.
        return groups.get(groupPosition).getChieldMenuItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChieldMenuItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are bare positions: group 2 has id 2, and the third child of any group also has id
        // 2. Child ids therefore repeat across groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView == null ? inflater.inflate(R.layout.group_row, null) : convertView;
        ExpListAdapterViewHolder holder = getViewHolder(view);
        LeftMenuItem item = groups.get(groupPosition);

        holder.textView.setText(item.getText());
        holder.imageView.setImageResource(item.getImageResource());
        // INVISIBLE rather than GONE keeps the indicator's space, so every group row keeps the
        // same layout.
        if (item.getChieldMenuItems().isEmpty()) {
            holder.groupIndicatorView.setVisibility(View.INVISIBLE);
        }
        else {
            holder.groupIndicatorView.setVisibility(View.VISIBLE);
            // Set on every bind, because a recycled row may still show the other state.
            holder.groupIndicatorView.setImageResource(isExpanded ? R.drawable.ic_group_open : R.drawable.ic_group_closed);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView == null ? inflater.inflate(R.layout.drawer_list_item, null) : convertView;
        ExpListAdapterViewHolder holder = getViewHolder(view);
        // Children are LeftMenuItem too. They are read through getChild so that both views index
        // the data the same way.
        LeftMenuItem item = (LeftMenuItem) getChild(groupPosition, childPosition);

        holder.textView.setText(item.getText());
        holder.imageView.setImageResource(item.getImageResource());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The child row has no indicator, so its groupIndicatorView stays null.
     */
    private ExpListAdapterViewHolder getViewHolder(View workingView) {
        ExpListAdapterViewHolder holder;
        Object tag = workingView.getTag();

        // A missing tag, or a tag of another type, means a fresh row. Its views are then looked up
        // once and stored in the tag for later reuse.
        if (tag != null && tag instanceof ExpListAdapterViewHolder) {
            holder = (ExpListAdapterViewHolder) tag;
        }
        else {
            holder = new ExpListAdapterViewHolder();
            holder.imageView = (ImageView) workingView.findViewById(R.id.img);
            holder.textView = (TextView) workingView.findViewById(R.id.text);
            holder.groupIndicatorView = (ImageView) workingView.findViewById(R.id.indicator);
            workingView.setTag(holder);
        }

        return holder;
    }
}
