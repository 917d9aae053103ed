/*
 * Static helpers for JSON text: loading an asset file into a string, pulling one top-level value
 * out of a JSON string, and a set of shared date and time formatters. The two lookup helpers
 * swallow JSONException and report both a malformed string and an absent key as null.
 */
package org.torrovik.android.commons;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    private static final String TAG   = "JsonParser";

    /*
    * Formatters
    */
    public static SimpleDateFormat dateParseFormatter          = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    /**
     * Same pattern as dateParseFormatter plus a ".SSS" milliseconds suffix, for timestamps that
     * carry three fraction digits. All the formatters are static, so they are shared by every
     * caller and use the device default locale.
     */
    public static SimpleDateFormat dateParseFormatterWithMs    = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
    public static SimpleDateFormat dateFormatter               = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    /**
     * Puts the month first (MM.dd.yyyy), while dateFormatter puts the day first (dd.MM.yyyy).
     */
    public static SimpleDateFormat dateFormatterEU             = new SimpleDateFormat("MM.dd.yyyy", Locale.getDefault());
    public static SimpleDateFormat dateTimeFormatter           = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static SimpleDateFormat timeFormatter               = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Copies the whole asset into memory in 4096-byte chunks until read returns -1, then decodes
     * it as UTF-8. On IOException it returns null.
     */
    public static String LoadJSONFromAsset_(Context ctx, String asset_name) {
        String json = null;
        try {

            InputStream is = ctx.getAssets().open(asset_name);

            // available() only sizes the initial buffer. The read loop grows the buffer as needed,
            // so the result does not depend on this estimate.
            int size = is.available();

            ByteArrayOutputStream out = new ByteArrayOutputStream(size);
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }

            is.close();

            json = out.toString("UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Parses the whole string on each call and returns the top-level "status" value, or null when
     * the key is absent or the text is not a JSON object.
     */
    public static String parseJsonStatus(String jsonString){
        String result = null;
        try {
            JSONObject jo = new JSONObject(jsonString);
            if(jo.has("status")){
                result = jo.getString("status");
            }
        } catch (JSONException e){

        }
        return result;
    }

    /**
     * Same as parseJsonStatus but for a caller-chosen key. Reading several keys this way re-parses
     * the string each time.
     */
    public static String parseJsonItem(String jsonString, String item){
        String result = null;
        try {
            JSONObject jo = new JSONObject(jsonString);
            if(jo.has(item)){
                result = jo.getString(item);
            }
        } catch (JSONException e){

        }
        return result;
    }
}
