package org.torrovik.android.Fragments;

import android.view.View;
import android.widget.ExpandableListView;

import org.torrovik.android.commons.LeftMenuItem;

/**
 * Left menu group click. A group with children only opens or closes; any other group shows its
 * screen and closes the menu.
 */
class RootWorkFragment$4 implements ExpandableListView.OnGroupClickListener {
    RootWorkFragment$4(RootWorkFragment rootworkfragment) {
        rootWorkFragment = rootworkfragment;
    }

    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        LeftMenuItem item = rootWorkFragment.leftMenuItems.get(groupPosition);
        if (!item.getChieldMenuItems().isEmpty()) {
            return false;
        }
        rootWorkFragment.showFragment(item.getFragmentTag());
        rootWorkFragment.slidingMenu.showContent();
        return true;
    }

    final RootWorkFragment rootWorkFragment;
}
