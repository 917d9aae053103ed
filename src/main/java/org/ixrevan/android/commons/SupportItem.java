/*
 * Holds one support entry as an int id plus plain string fields, all set and read through
 * accessors with no parsing, checks or other logic.
 */
package org.ixrevan.android.commons;

public class SupportItem {

	/**
	 * id defaults to 0 until setId is called, so an item that was never given an id reads as 0.
	 */
	private int id;
	private String theme;
	private String lastMessage;
	private String avatar;
	/**
	 * status is free text here; nothing in this class limits the values it can take.
	 */
	private String status;
	private String name;
	private String message;
	private String created;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}
}
