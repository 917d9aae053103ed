/*
 * Holds shared static helpers: six date formatters built once when the class loads, a reader that
 * copies an asset file into a UTF-8 string, and two methods that pull one top-level value out of a
 * JSON text. The asset reader and the two JSON lookups catch their own exceptions and return null
 * rather than throwing.
 */
package org.ixrevan.android.commons;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	private static final String TAG = "JsonParser";

	public static SimpleDateFormat dateParseFormatter;
	public static SimpleDateFormat dateParseFormatterWithMs;
	public static SimpleDateFormat dateFormatter;
	public static SimpleDateFormat dateFormatterEU;
	public static SimpleDateFormat dateTimeFormatter;
	public static SimpleDateFormat timeFormatter;

	static {
		// Every formatter uses the device's default locale; the two parse patterns differ only in
		// the three millisecond digits after the seconds.
		dateParseFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		dateParseFormatterWithMs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		dateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		dateFormatterEU = new SimpleDateFormat("MM.dd.yyyy", Locale.getDefault());
		dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
	}


	public JsonParser()
	{
	}

	public static String LoadJSONFromAsset_(Context context, String asset_name) 
	{
		String json = null;
		try {

			InputStream is = context.getAssets().open(asset_name);

			// available() is only an estimate and serves just as the buffer's starting size; the
			// loop below reads until -1, so the whole file is copied either way.
			int size = is.available();

			ByteArrayOutputStream out = new ByteArrayOutputStream(size);
			byte[] buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}

			is.close();

			// The bytes are decoded as UTF-8.
			json = out.toString("UTF-8");


		} catch (IOException ex) {
			ex.printStackTrace();
			// Returns null on any open or read failure, so callers must check for null.
			return null;
		}
		return json;

	}


	public static String parseJsonStatus(String jsonString)
	{
		String status = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject(jsonString);
			// A missing key leaves status null instead of raising an exception.
			if(jObject.has("status"))
			{
				status = jObject.getString("status");
			}
		} catch (JSONException e) {
			// invalid JSON: status stays null
		}
		return status;
	}


	/**
	 * Works like parseJsonStatus but looks up the key the caller names, returning null for invalid
	 * JSON or an absent key.
	 */
	public static String parseJsonItem(String jsonString, String itemName)
	{
		String item = null;
		JSONObject jObject;
		try {
			jObject = new JSONObject(jsonString);
			if(jObject.has(itemName))
			{
				item = jObject.getString(itemName);
			}
		} catch (JSONException e) {
			// invalid JSON: item stays null
		}
		return item;
	}


}
