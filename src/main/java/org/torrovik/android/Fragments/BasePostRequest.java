/*
 * Puts wait UI and common reply routing around the background POST of AbstractAsyncRequestPost.
 * onPreExecute shows either a cancelable wait dialog or the subclass's progress bar, and
 * onPostExecute hides both before it looks at the reply. Subclasses supply the progress bar switch
 * and the success handler, and they may override handleError to change how failures are shown.
 */
package org.torrovik.android.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import org.ixrevan.android.R;
import org.ixrevan.android.commons.AbstractAsyncRequestPost;
import org.ixrevan.android.commons.DialogUtility;
import org.json.JSONObject;

/**
 * POST request with the common reply handling: {"is_error", "message"} is checked here, and only
 * a successful reply reaches responseProcessing, which switches on taskId.
 */
public abstract class BasePostRequest extends AbstractAsyncRequestPost {
    private static final String TAG = "BasePostRequest";

    /**
     * Nothing in this class assigns or reads taskId; it is kept for subclasses.
     */
    protected int taskId;
    private Context ctx;
    private boolean showDialog;
    private Dialog dialog;

    /**
     * When showDialog is true, ctx must be able to show a dialog, which in practice means an
     * Activity.
     */
    public BasePostRequest(Context ctx, boolean showDialog) {
        this.ctx = ctx;
        this.showDialog = showDialog;
    }

    protected abstract void responseProcessing(String result, Context ctx) throws Exception;

    /** Shows the message, if any, in a toast. */
    protected void handleError(String message, Context ctx) {
        if (message != null) {
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        }
    }

    protected abstract void setVisibleProgressBar(boolean showProgressBar);

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            // The dialog is cancelable, so the user can close it while the request runs; the reply
            // is still handled when it arrives.
            dialog = DialogUtility.getWaitDialog(ctx, ctx.getString(R.string.wait_loading), true);
        } else {
            setVisibleProgressBar(true);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // isShowing skips a dialog that the user has already cancelled.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The progress bar is hidden even in dialog mode, so setVisibleProgressBar(false) must
        // cope when the bar was never shown.
        setVisibleProgressBar(false);
        Log.e(TAG, "" + result);

        if (result == null) {
            handleError("Что то пошло не так...Попробуйте позже!", ctx);
            return;
        }
        try {
            JSONObject resultObject = new JSONObject(result);
            if (resultObject.getBoolean("is_error")) {
                // A reply without message makes getString throw, which lands in the catch below.
                handleError(resultObject.getString("message"), ctx);
            } else {
                responseProcessing(result, ctx);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from parsing or from responseProcessing reach the user here; a null
            // exception message shows nothing.
            handleError(e.getMessage(), ctx);
        }
    }
}
