package org.torrovik.android.Fragments;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ExpandableListView;

import org.ixrevan.android.Fragments.earn.VkEarnFragment;
import org.ixrevan.android.Fragments.gain.VkGainFragment;
import org.ixrevan.android.Fragments.games.RandomFragment;
import org.torrovik.android.commons.LeftMenuItem;
import org.ixrevan.android.R;

/**
 * Left menu child click. Three tags open ad offerwalls or video. Any other tag swaps the main
 * content fragment.
 */
class RootWorkFragment$5 implements ExpandableListView.OnChildClickListener {
    RootWorkFragment$5(RootWorkFragment rootworkfragment) {
        rootWorkFragment = rootworkfragment;
    }

    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The tag is looked up by group, then child, from leftMenuItems.
        String fragmentTag = ((LeftMenuItem) ((LeftMenuItem) rootWorkFragment.leftMenuItems.get(groupPosition)).getChieldMenuItems().get(childPosition)).getFragmentTag();
        // Offer tags are matched case-insensitively, while the fragment tags below are matched
        // case-sensitively.
        if (fragmentTag.equalsIgnoreCase("Earn_offers")) {
            // Tapjoy
            rootWorkFragment.showTapjoyOfferwall();
            rootWorkFragment.slidingMenu.showContent();
        } else if (fragmentTag.equalsIgnoreCase("Earn_offers_2")) {
            rootWorkFragment.showOfferwall();
            rootWorkFragment.slidingMenu.showContent();
        } else if (fragmentTag.equalsIgnoreCase("Earn_video")) {
            rootWorkFragment.showOfferVideo();
            rootWorkFragment.slidingMenu.showContent();
        } else {
            VkEarnFragment vkEarnFragment;
            if (fragmentTag.equals("VkEarnFragment")) {
                vkEarnFragment = (VkEarnFragment) rootWorkFragment.currentFragmentManager.findFragmentByTag("VkEarnFragment");
                if (vkEarnFragment == null) {
                    vkEarnFragment = new VkEarnFragment();
                    FragmentTransaction ft = rootWorkFragment.currentFragmentManager.beginTransaction();
                    ft.replace(R.id.root_frame, vkEarnFragment, "VkEarnFragment");
                    // commitAllowingStateLoss does not throw after the activity has saved state,
                    // but the change may be lost on restore.
                    ft.commitAllowingStateLoss();
                }
            } else if (fragmentTag.equals("VkGainFragment")) {
                VkGainFragment vkGainFragment = (VkGainFragment) rootWorkFragment.currentFragmentManager.findFragmentByTag("VkGainFragment");
                if (vkGainFragment == null) {
                    vkGainFragment = new VkGainFragment();
                    FragmentTransaction ft = rootWorkFragment.currentFragmentManager.beginTransaction();
                    ft.replace(R.id.root_frame, vkGainFragment, "VkGainFragment");
                    ft.commitAllowingStateLoss();
                }
            } else if (fragmentTag.equals("RandomFragment")) {
                RandomFragment randomFragment = (RandomFragment) rootWorkFragment.currentFragmentManager.findFragmentByTag("RandomFragment");
                if (randomFragment == null) {
                    randomFragment = new RandomFragment();
                    FragmentTransaction ft = rootWorkFragment.currentFragmentManager.beginTransaction();
                    ft.replace(R.id.root_frame, randomFragment, "RandomFragment");
                    ft.commitAllowingStateLoss();
                }
            }
            rootWorkFragment.slidingMenu.showContent();
            // getCount is the visible row count, which includes expanded children, so the loop
            // covers every group index.
            int ngroups = rootWorkFragment.expListView.getCount();
            for (int i = 0; i < ngroups; i++) {
                rootWorkFragment.expListView.collapseGroup(i);
            }
        }
        // Returns false in every branch, so the click is reported as not handled.
        return false;
    }


    final RootWorkFragment rootWorkFragment;
}
