/*
 * Runs downloads as a started service: each start command reads the "url" and "packageName" extras
 * into a new DownLoadApk and starts its download. onDestroy then calls unregisterReceiver on the
 * last helper kept.
 */
package cn.zenvomex.littlesdk.downloadapk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GGodDownLoadServer extends Service {

    public static String downLoadAction = "ggod.download.server";

    /**
     * Replaced on every start, so only the most recent download's helper is reachable from
     * onDestroy.
     */
    DownLoadApk apk;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no binder, so the service is only driven through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent, so nothing to download
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        //接收activity传过来的值
        apk = new DownLoadApk(this, intent.getStringExtra("url"), intent.getStringExtra("packageName"));
        apk.DownloadFile();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        //解除广播
        if (apk != null) {
            apk.unregisterReceiver();
        }
        super.onDestroy();
    }
}
