/*
 * Runs one APK download per start request. onStartCommand checks the intent, posts an ongoing
 * notification and hands the URL to a worker thread. That thread streams the file to disk, updates
 * the same notification with a percentage and then opens the package installer. The notification
 * manager and builder are fields shared by the start call and the thread. Each thread calls
 * stopSelf with its own start id, so the service stops only after the latest request has finished.
 */
package com.pelrirex.mansinthe.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.pelrirex.mansinthe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK (action "start", extra "url") into Mansinthe/app/download, shows the
 * progress in a notification and opens the installer when done. UpdateChecker starts it when the
 * system download manager cannot be used.
 */
public class UpgradeService extends Service {
    /**
     * One fixed id, so progress, failure and cancellation all act on the same notification.
     */
    private static final int NOTIFY_ID = 1001;
    private NotificationManager notificationManager;
    private Notification.Builder builder;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means nothing can bind; the service runs only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent, any other action or a missing url ends this start request at once.
        if (intent == null || !"start".equals(intent.getAction()) || intent.getStringExtra("url") == null) {
            stopSelf(startId);
            // NOT_STICKY, so the system does not restart the service with a null intent after
            // killing it.
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra("url");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.update_waiting))
                .setOngoing(true);
        notificationManager.notify(NOTIFY_ID, builder.build());
        // The download runs off the main thread, where Android does not allow network access.
        new Thread() {
            @Override
            public void run() {
                download(url);
                // Runs once download returns, whether it succeeded or failed, because download
                // catches IOException itself.
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    private void download(String url) {
        // Falls back to the app's private files folder when external storage is not mounted.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(Environment.getExternalStorageDirectory(), "Mansinthe/app/download") : getFilesDir();
        // The result is ignored: if the folder already exists, mkdirs returns false but the path
        // is still usable.
        dir.mkdirs();
        // A fixed file name, so each download overwrites the previous APK.
        File apk = new File(dir, "Mansinthe.apk");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            // -1 when the server sends no length, which keeps the percentage at 0 and makes the
            // bar indeterminate below.
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            long done = 0;
            int shown = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // Example: 4096 done of 8192 total gives 50. Because done is a long, done * 100
                // does not overflow for large files.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Posts only when the whole percentage changes, so there are at most about 101
                // updates instead of one for each 8 KB buffer.
                if (percent != shown) {
                    shown = percent;
                    builder.setProgress(100, percent, total <= 0).setContentText(percent + "%");
                    notificationManager.notify(NOTIFY_ID, builder.build());
                }
            }
            out.close();
            in.close();
            // Readable by everyone so the installer, which is a separate app, can open the file
            // even when it sits in app-private storage.
            apk.setReadable(true, false);
            // The progress notification is removed before the installer opens.
            notificationManager.cancel(NOTIFY_ID);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // Required because a Service has no task of its own in which to start an activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        } catch (IOException e) {
            // Turns off ongoing and the progress bar so the user can dismiss the failure notice.
            builder.setOngoing(false).setProgress(0, 0, false).setContentText("下载失败");
            notificationManager.notify(NOTIFY_ID, builder.build());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
