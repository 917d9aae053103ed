/*
 * Error listener that keeps a MainActivity; its onErrorResponse body is empty, so failures handed
 * to it cause no reaction.
 */
package org.torrovik.android;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MainActivityErrorListener implements Response.ErrorListener {

    final MainActivity mainActivity;
    MainActivityErrorListener(MainActivity main){mainActivity = main;}

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
