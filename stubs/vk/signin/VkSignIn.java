/*
 * The access token is a random UUID, not one issued by VK.
 */
package vk.signin;

import android.app.Activity;

import java.util.UUID;

/**
 * Stand-in for VK sign-in (VK's pages can't be had here). It signs in the VK user named by the
 * setting vk.user (default 1) at once and hands a fresh access token to the callback.
 */
public class VkSignIn {

    public interface Callback {
        void onSignedIn(String userId, String accessToken);
    }

    public static void login(Activity activity, Callback callback) {
        callback.onSignedIn(System.getProperty("vk.user", "1"), UUID.randomUUID().toString());
    }
}
