/*
 * Sends a form-encoded POST on a background thread and hands the response text, or null after any
 * failure, to the main-thread onPostExecute that each subclass supplies.
 */
package org.ixrevan.android.commons;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST-запрос в фоне. execute(ctx, Utils.createEntity("k=v&k=v"), url); ответ сервера
 * (или null при ошибке) приходит в onPostExecute.
 */
public abstract class AbstractAsyncRequestPost extends AsyncTask<Object, Void, String> {

	@Override
	protected String doInBackground(Object... params) {
		HttpURLConnection conn = null;
		try {
			// params[1] must be the byte[] body and params[2] the URL string; a wrong type is
			// caught below and yields null.
			byte[] body = (byte[]) params[1];
			conn = (HttpURLConnection) new URL((String) params[2]).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();

			// getInputStream throws for HTTP status 400 and above, so an error status yields null
			// rather than the error body.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				bos.write(buffer, 0, n);
			}
			is.close();
			// The bytes are decoded as UTF-8 whatever charset the server declares.
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
