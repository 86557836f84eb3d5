/*
 * Application entry point that keeps a static handle on itself and, at process start, sets up
 * image loading, both network helpers and the RongIM client. It then connects the stored user, if
 * there is one, with that user's rc token. getCurProcessName finds the current pid among the
 * running processes.
 */
package cn.elvitro;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import cn.elvitro.entity.User;
import cn.elvitro.utils.RIMUtils;
import cn.elvitro.utils.UserUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

public class RApplication extends Application {

    /**
     * Set in onCreate, so getContext returns null until the application has been created.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * 当前进程名，找不到时返回包名
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // Reached when the ActivityManager or its process list is null, or when no entry has this
        // pid.
        return context.getPackageName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        cn.elvitro.utils.NetUtil.inject(this);
        cn.elvitro.utils.http.NetUtil.inject(this);
        RongIM.init(this);
        RIMUtils.registUserInfoProvider();
        User user = UserUtils.getUser(this);
        if (user != null) {
            RIMUtils.connect(this, user.getRc_token());
        }
    }
}
