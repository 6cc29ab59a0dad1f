/*
 * Queues one download with the system DownloadManager into a sub-path of the public Downloads
 * folder, with a notification when it finishes; the results are not tracked.
 */
package cn.zenvomex.littlesdk.imp.middle.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

// 用系统的 DownloadManager 下载文件
public class Download {
	private Context context;
	private String dir;
	private String url;
	private String fileName;

	public Download(Context context, String dir, String url, String fileName) {
		this.context = context;
		// Joined to the file name with no separator added, so it must end with "/", e.g. "games/"
		// plus "a.apk".
		this.dir = dir;
		this.url = url;
		this.fileName = fileName;
	}

	public void download() {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// Android 10 起只收标准目录, 所以 dir 放在 Download 下面, 如 Download/39yx/game.apk
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, dir + fileName);
		// The notification shows the file name as its title.
		request.setTitle(fileName);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
