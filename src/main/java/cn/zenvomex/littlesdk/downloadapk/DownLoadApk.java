/*
 * Downloads one APK through the system DownloadManager into the public Downloads folder, then
 * opens the package installer for it. DownloadFile queues the request and registers a receiver
 * that waits for that download's completion broadcast. The receiver stays registered until
 * unregisterReceiver is called.
 */
package cn.zenvomex.littlesdk.downloadapk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads one APK with DownloadManager and opens the installer when that download completes.
 */
public class DownLoadApk {
	private static final String APK_MIME = "application/vnd.android.package-archive";
	private Context context;
	private String url;
	private String packageName;
	private DownloadManager manager;
	/**
	 * -1 until DownloadFile stores the id that enqueue returns; the receiver compares each
	 * broadcast against it.
	 */
	private long downloadId = -1;
	private BroadcastReceiver receiver;

	public DownLoadApk(Context context, String url, String packageName) {
		this.context = context;
		this.url = url;
		this.packageName = packageName;
		manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public void DownloadFile() {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// Saved as the package name plus ".apk", e.g. "com.example.game" becomes
		// Downloads/com.example.game.apk.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, packageName + ".apk");
		request.setMimeType(APK_MIME);
		request.setTitle(packageName);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		downloadId = manager.enqueue(request);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// 只管自己的下载
				if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
					return;
				Uri apk = manager.getUriForDownloadedFile(downloadId);
				// 下载失败时没有文件
				if (apk == null)
					return;
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(apk, APK_MIME);
				// NEW_TASK lets the install screen start from a context that need not be an
				// activity; the read grant lets the installer open the content URI.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(install);
			}
		};
		// Registered only after enqueue, so downloadId is already set when the first broadcast can
		// arrive.
		context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * A second call does nothing, because the receiver is set to null after it is unregistered.
	 */
	public void unregisterReceiver() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
