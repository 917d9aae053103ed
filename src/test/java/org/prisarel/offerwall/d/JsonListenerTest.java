/*
 * Checks JsonListener on its own, with no Android runtime: it wraps a Volley listener, parses each
 * String reply and passes the resulting JSONObject on.
 */
package org.prisarel.offerwall.d;

import com.android.volley.Response;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The adapps SDK's listener: a String reply goes on as a JSONObject; one that is no JSON fails. */
public class JsonListenerTest {

    @Test
    public void handsJsonOnAndTurnsOtherRepliesIntoRuntimeExceptions() throws Exception {
        // A one-element array lets the anonymous listener store the reply it gets.
        final Object[] received = new Object[1];
        JsonListener listener = new JsonListener(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                received[0] = response;
            }
        });
        listener.onResponse("{\"count\":3}");
        assertEquals(3, ((JSONObject) received[0]).getInt("count"));
        try {
            listener.onResponse("not json");
            // fail() throws an AssertionError, which the RuntimeException catch below does not
            // take, so a reply that slips through still fails the test.
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof org.json.JSONException);
        }
    }
}
