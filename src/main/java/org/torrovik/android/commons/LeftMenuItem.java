/*
 * A node of a menu tree holding display text, an image resource id, an optional fragment tag and a
 * list of child items for nested entries.
 */
package org.torrovik.android.commons;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuItem {
    private String              text;
    private Integer             imageResource;
    private String              fragmentTag;
    /**
     * Starts empty and is returned directly by both getChieldMenuItems and addChieldMenuItem, so
     * callers change this item's own list.
     */
    private List<LeftMenuItem>  chieldMenuItems  = new ArrayList<>();

    /**
     * Leaves fragmentTag null; the int id is boxed into the Integer field.
     */
    public LeftMenuItem(String menuText, int imageResId){
        text            = menuText;
        imageResource   = imageResId;
    }

    /**
     * Takes an Integer, so the image can be null here, unlike the int constructor.
     */
    public LeftMenuItem(String menuText, Integer imageResId, String fragTag){
        text            = menuText;
        imageResource   = imageResId;
        fragmentTag     = fragTag;
    }

    public String getText(){
        return text;
    }

    public void setText(String menuText){
        text = menuText;
    }

    public Integer getImageResource(){
        return imageResource;
    }

    public void setImageResource(Integer imageResId){
        imageResource = imageResId;
    }

    public String getFragmentTag(){
        return fragmentTag;
    }

    public List<LeftMenuItem> getChieldMenuItems(){
        return chieldMenuItems;
    }

    /**
     * Returns the updated child list itself, not a copy.
     */
    public List<LeftMenuItem> addChieldMenuItem(LeftMenuItem chield){
        chieldMenuItems.add(chield);
        return chieldMenuItems;
    }
}
