/*
 * Static helpers with no shared state; each wraps a single platform call and needs only the
 * context or activity passed in.
 */
package org.ixrevan.android.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.Charset;

public class Utils {

	/** Тело запроса "k=v&k=v" в UTF-8, его шлёт AbstractAsyncRequestPost */
	public static byte[] createEntity(String data) {
		return data.getBytes(Charset.forName("UTF-8"));
	}

	/**
	 * Returns an empty string when the package lookup fails, so this method never returns null
	 * from that branch.
	 */
	public static String getSoftVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, gives false.
		return info != null && info.isConnected();
	}

	/**
	 * The OK button has no listener, so pressing it only dismisses the box; the activity must
	 * still be running for show to work.
	 */
	public static void showPopupMessage(String message, Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
