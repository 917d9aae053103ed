/*
 * Holds one chat message as plain strings set and read through accessors. The id and the creation
 * time are strings too, so nothing in this class parses, compares or orders messages.
 */
package org.ixrevan.android.commons;

public class ChatMessage {

	private String id;
	private String avatar;
	private String userName;
	private String text;
	private String created;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}
}
