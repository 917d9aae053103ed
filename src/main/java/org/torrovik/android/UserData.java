/*
 * Plain holder for the signed-in user's balance and VK page. It is filled from the login and
 * balance replies and read by the screens.
 */
package org.torrovik.android;

/**
 * The signed-in user: the balance as the server writes it, and the VK page (the part after
 * "http://vk.com/").
 */
public class UserData {
    private String balance = "0";
    private String vkUrl;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVkUrl() {
        return vkUrl;
    }

    public void setVkUrl(String vkUrl) {
        this.vkUrl = vkUrl;
    }
}
