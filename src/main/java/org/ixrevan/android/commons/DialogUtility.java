/*
 * Builds and shows a progress dialog with no title and an indeterminate spinner, and returns it so
 * the caller can dismiss it later.
 */
package org.ixrevan.android.commons;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtility {

	/** Показывает и возвращает диалог ожидания с крутилкой */
	public static Dialog getWaitDialog(Context ctx, String message, boolean cancelable) {
		return ProgressDialog.show(ctx, null, message, true, cancelable);
	}
}
