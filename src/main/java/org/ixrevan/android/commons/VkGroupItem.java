/*
 * Holds one VK group entry as four plain strings set through setters, with getters for the name
 * and the screen name, and no parsing or checks.
 */
package org.ixrevan.android.commons;

public class VkGroupItem {

	private String name;
	private String screenName;
	private String membersCount;
	private String photo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void setMembersCount(String membersCount) {
		this.membersCount = membersCount;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
