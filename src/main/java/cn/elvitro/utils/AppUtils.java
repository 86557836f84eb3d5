package cn.elvitro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.elvitro.R;

import java.io.File;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class AppUtils {

    final static String ATTRIBUTE_FILE_NAME = "att.property";


    /**
     * 关闭EditText软键盘
     */
    public static void closeBoard(Context mcontext, EditText myEditText) {
        InputMethodManager imm = (InputMethodManager) mcontext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
    }

    /**
     * 获得当前屏幕宽度
     *
     * @param activity
     * @return
     */
    public static final int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersionCode(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = context.getResources().getString(R.string.unknowVersion);
        }
        return versionName;
    }


    /**
     * 新版本下载
     */
    public static void downloadApk(Context context, String url) {
        Intent intent = new Intent(context,
                NewVersionUpdateService.class);
        // 设置APP名称
        intent.putExtra("appName", "aier" + System.currentTimeMillis());
        // 设置下载地址
        intent.putExtra("updateUrl", url);
        context.startService(intent);
    }


    public static void deleteAllFiles(File file) {
        if (file.exists() && file.isDirectory()) {
            if (!file.delete()) {
                File[] subs = file.listFiles();
                for (File sub : subs) {
                    if (sub.isDirectory()) {
                        deleteAllFiles(sub);
                    } else if (!sub.getName().equals(ATTRIBUTE_FILE_NAME)) {
                        sub.delete();
                    }
                }
                file.delete();
            }
        }
        if (file.exists() && !file.getName().equals(ATTRIBUTE_FILE_NAME)) {
            file.delete();
        }
    }


    public static void toImage(Activity activity, Fragment currentContext, int REQUEST_IMAGE) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);

        // 是否显示拍摄图片
        intent.putExtra("show_camera", true);

        // 最大可选择图片数量 9
        intent.putExtra("max_select_count", 9);

        // 选择模式，多选
        intent.putExtra("select_count_mode", 1);

        currentContext.startActivityForResult(intent, REQUEST_IMAGE);


    }


    public static void toImage(Activity activity, Fragment currentContext, int limitCount, int REQUEST_IMAGE) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);

        // 是否显示拍摄图片
        intent.putExtra("show_camera", true);

        if (limitCount == 1) {
            // 最大可选择图片数量 1
            intent.putExtra("max_select_count", 1);
            // 选择模式，单选
            intent.putExtra("select_count_mode", 0);
        } else {
            // 最大可选择图片数量 limitCount
            intent.putExtra("max_select_count", limitCount);
            // 选择模式，多选
            intent.putExtra("select_count_mode", 1);
        }

        currentContext.startActivityForResult(intent, REQUEST_IMAGE);


    }
}
