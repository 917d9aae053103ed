/*
 * Holds one balance history entry as three plain strings that are set and read through accessors,
 * with no parsing, checks or other logic.
 */
package org.ixrevan.android.commons;

public class BalanceHistoryItem {

	private String type;
	private String balance;
	private String date;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
