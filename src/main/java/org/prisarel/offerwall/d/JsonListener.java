/*
 * Turns a Volley listener that receives raw strings into one that receives parsed JSON: each
 * string is passed through a.e when a.b is set, parsed into a JSONObject, and handed to the
 * wrapped listener.
 */
package org.prisarel.offerwall.d;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonListener implements Response.Listener {

    final Response.Listener listener;

    JsonListener(Response.Listener listener){
        this.listener = listener;
    }

    public void handle(String response){
        try {
            if (a.b){
                response = a.e(response);
            }
            JSONObject json = new JSONObject(response);
            listener.onResponse(json);
        } catch (JSONException e) {
            // Both parse failures and any other exception are rethrown unchecked, so a bad
            // response never reaches the wrapped listener.
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResponse(Object o) {
            handle((String) o);
    }
}
