/*
 * Runs a form-encoded HTTP POST on an AsyncTask and reports the outcome through a Callback. post
 * creates and starts an RPCTask. doInBackground stores the status, headers and either the parsed
 * JSON or an error text in the task's fields. onPostExecute reads those fields to pick onSuccess
 * or onFailure.
 */
package cn.zenvomex.littlesdk.web;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Posts a request's params as form fields off the main thread and hands the JSON reply to the
 * callback on the main thread.
 */
public class RPC {
	private static final String LOG_TAG = "RPC";

	/**
	 * Both methods are empty by default, so a caller overrides only the outcome it cares about.
	 */
	public static class Callback {
		public void onSuccess(JSONObject res, Header[] headers) {
		}

		public void onFailure(int code, String err) {
		}
	}

	/**
	 * Returns the already started task; the multipart flag is not passed on to RPCTask.
	 */
	public static RPCTask post(String url, JSONObject params, boolean multipart, Callback callback) {
		RPCTask task = new RPCTask(url, params, callback);
		task.execute();
		return task;
	}

	public static class RPCTask extends AsyncTask<Void, Void, Void> {
		private final String url;
		private final JSONObject params;
		private final Callback callback;
		/**
		 * Stays -1 when the connection fails before any status arrives, so onFailure then receives
		 * code -1.
		 */
		private int status = -1;
		private JSONObject result;
		private Header[] headers;
		private String error;

		RPCTask(String url, JSONObject params, Callback callback) {
			this.url = url;
			this.params = params;
			this.callback = callback;
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				StringBuilder form = new StringBuilder();
				// Keys come in JSONObject iteration order and values go through String.valueOf.
				// For example {"n":5,"s":"a b"} becomes n=5&s=a+b, since URLEncoder writes a space
				// as '+'.
				Iterator<String> keys = params.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(key, "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
				status = conn.getResponseCode();
				// The error stream can be null; the loop's null check then leaves the body empty.
				InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; in != null && (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				String text = body.toString("UTF-8");
				List<Header> list = new ArrayList<Header>();
				// HttpURLConnection lists the status line under a null key, which is skipped. A
				// header with several values yields one BasicHeader per value.
				for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
					if (e.getKey() != null) {
						for (String v : e.getValue()) {
							list.add(new BasicHeader(e.getKey(), v));
						}
					}
				}
				headers = list.toArray(new Header[0]);
				conn.disconnect();
				// Integer division keeps the hundreds digit: 404 gives 4, so the body goes into
				// the error text; 201 gives 2, so the body is parsed.
				if (status / 100 != 2) {
					error = "HTTP " + status + ": " + text;
				} else {
					// A 2xx body that isn't JSON throws into the catch below, leaving result null
					// and status set, so onFailure gets, for example, 200 and the parser's
					// message.
					result = new JSONObject(text);
				}
			} catch (Exception e) {
				Log.d(LOG_TAG, url + " failed: " + e);
				// String.valueOf turns a null exception message into "null", so onFailure never
				// receives a null string.
				error = String.valueOf(e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// result is set only after a 2xx body parsed as JSON, so any other path ends in
			// onFailure.
			if (result != null) {
				callback.onSuccess(result, headers);
			} else {
				callback.onFailure(status, error);
			}
		}
	}
}
