package org.torrovik.android.Fragments;

import android.widget.ExpandableListView;

/**
 * Keeps at most one menu group expanded: expanding a new group collapses the previous one.
 */
class RootWorkFragment$3 implements ExpandableListView.OnGroupExpandListener {
    RootWorkFragment$3(RootWorkFragment rootworkfragment) {
        rootWorkFragment = rootworkfragment;
        // -1 marks that no group has been expanded yet.
        previousGroup = -1;
    }
    public void onGroupExpand(int groupPosition) {
        if (groupPosition != previousGroup) {
            rootWorkFragment.expListView.collapseGroup(previousGroup);
        }
        previousGroup = groupPosition;
    }

    final RootWorkFragment rootWorkFragment;
    int previousGroup;
}
