/*
 * Fills an ImageView with a fallback bitmap at once, then downloads the real image on AsyncTask's
 * thread pool. A per-view record of the last requested address decides whether a finished download
 * may still be shown.
 */
package cn.zenvomex.littlesdk.imp.middle.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows the fallback picture at once and the downloaded one when it arrives. Only touched on the
 * main thread.
 */
public class BitmapManager {
	private Bitmap fallback;
	// 每个 ImageView 最后要显示的地址, 复用的行不会被旧图覆盖
	private Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public BitmapManager(Bitmap fallback) {
		this.fallback = fallback;
	}

	public void loadBitmap(final String url, final ImageView view) {
		// Recorded before the download starts, so the latest call for a view wins.
		wanted.put(view, url);
		view.setImageBitmap(fallback);
		// A null or empty address leaves the fallback showing and starts no download.
		if (url == null || url.length() == 0)
			return;
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... args) {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					InputStream in = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					return bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// If a reused row asked for B while A was still loading, A's bitmap arrives, the
				// record holds B, and A is skipped.
				if (bitmap != null && url.equals(wanted.get(view)))
					view.setImageBitmap(bitmap);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
