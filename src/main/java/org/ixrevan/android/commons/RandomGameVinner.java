/*
 * Holds one winner row of the random game as four plain strings set and read through accessors.
 * Scores and time are kept as received text, so nothing here compares, sums or formats them.
 */
package org.ixrevan.android.commons;

public class RandomGameVinner {

	private String avatar;
	private String userName;
	private String scores;
	private String when;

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

	public String getScores() {
		return scores;
	}

	public void setScores(String scores) {
		this.scores = scores;
	}

	public String getWhen() {
		return when;
	}

	public void setWhen(String when) {
		this.when = when;
	}
}
