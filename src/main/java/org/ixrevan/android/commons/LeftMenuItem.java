/*
 * Describes a navigation menu entry with a label, an image resource id and an optional fragment
 * tag, plus child entries that form a tree.
 */
package org.ixrevan.android.commons;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuItem {

	private String text;
	private Integer imageResource;
	private String fragmentTag;
	/**
	 * Created in both constructors, so it is never null; the getter hands out this same list, and
	 * changes made to it alter this item.
	 */
	private List<LeftMenuItem> chieldMenuItems;


	/**
	 * With this constructor, fragmentTag stays null.
	 */
	public LeftMenuItem(String text, int imageResource){
		this.chieldMenuItems = new ArrayList<LeftMenuItem>();
		this.text = text;
		this.imageResource = imageResource;
	}

	public LeftMenuItem(String text, Integer imageResource, String fragmentTag){
		this.chieldMenuItems = new ArrayList<LeftMenuItem>();
		this.text = text;
		this.imageResource = imageResource;
		this.fragmentTag = fragmentTag;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getImageResource() {
		return imageResource;
	}

	public void setImageResource(Integer imageResource) {
		this.imageResource = imageResource;
	}

	public String getFragmentTag() {
		return fragmentTag;
	}

	public List<LeftMenuItem> getChieldMenuItems() {
		return chieldMenuItems;
	}

	/**
	 * Returns the same child list after appending; duplicates and null are not rejected.
	 */
	public List<LeftMenuItem> addChieldMenuItem(LeftMenuItem chield) {
		this.chieldMenuItems.add(chield);
		return chieldMenuItems;
	}

}
