/*
 * A started service that downloads the package at the "updateUrl" extra into the app's files
 * directory and renames it to the "appName" extra plus .apk. It then launches the system installer
 * on that file and stops itself in onAfter.
 */
package cn.elvitro.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import cn.elvitro.utils.http.OkHttpClientManager;

import com.squareup.okhttp.Request;

import java.io.File;

/**
 * 下载新版本安装包（"updateUrl"）到应用的 files 目录，保存为 "appName".apk，然后打开安装
 */
public class NewVersionUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart without an intent has nothing to download, so the service stops at once.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        final String appName = intent.getStringExtra("appName");
        OkHttpClientManager.getDownloadDelegate().downloadAsyn(intent.getStringExtra("updateUrl"),
                getFilesDir().getAbsolutePath(), new OkHttpClientManager.ResultCallback<String>(this) {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String path) {
                        // The downloaded file is moved to appName.apk in the same directory before
                        // the installer opens it.
                        File apk = new File(getFilesDir(), appName + ".apk");
                        new File(path).renameTo(apk);
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        // NEW_TASK is needed because the activity is started from a Service rather
                        // than an Activity.
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(install);
                    }

                    @Override
                    public void onAfter() {
                        stopSelf();
                    }
                }, this);
        // NOT_STICKY means the system does not restart the service to redo a download that was
        // killed.
        return START_NOT_STICKY;
    }
}
