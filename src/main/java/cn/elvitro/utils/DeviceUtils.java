/*
 * Reads the device's ANDROID_ID through the application context and never returns null.
 */
package cn.elvitro.utils;

import android.provider.Settings;

import cn.elvitro.RApplication;

public class DeviceUtils {

    /**
     * 设备号（ANDROID_ID）；系统没有时为 ""，因为它会作为请求参数发送，不能为 null
     */
    public static String getDeviceNum() {
        String id = Settings.Secure.getString(RApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
