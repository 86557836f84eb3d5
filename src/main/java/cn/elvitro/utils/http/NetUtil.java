/*
 * Holds static network settings and forwards POST calls. post hands url, params, callback and tag
 * to OkHttpClientManager.postAsyn, and inject stores the Context once at startup. writeDebugLog
 * turns on Volley's debug log and sets the flag that getIsDebugMode reads.
 */
package cn.elvitro.utils.http;

import android.content.Context;

import cn.elvitro.entity.BaseResult;

import com.android.volley.VolleyLog;
import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 网络请求工具类
 *
 * @param <T>
 */
public class NetUtil<T> {

    private static Context mContext;
    private static boolean isDebugMode = false;
    private static final OkHttpClient client = new OkHttpClient();

    public static void post(final String url, Type type,
                            Map<String, String> params,
                            OkHttpClientManager.ResultCallback<BaseResult> callBack,
                            Object tag) {
        OkHttpClientManager.postAsyn(url, params, callBack,tag);
    }

    /**
     * 初始化Context
     *
     * @throws RuntimeException
     */
    public static void inject(Context context) {
        try {
            if (context == null) {
                throw new RuntimeException("Context can't be null");
            }
            mContext = context;
        } catch (RuntimeException e) {
            // A null context ends here: the RuntimeException from the check is caught and replaced
            // by one with the init-failed message, without the first as its cause.
            throw new RuntimeException("NetUtil init Failed ,please try again!");
        }
    }


    public static boolean getIsDebugMode() {
        return isDebugMode;
    }

    /**
     * 开启volley的调试日志，并进入调试模式
     */
    public static void writeDebugLog() {
        VolleyLog.DEBUG = true;
        isDebugMode = true;
    }

}
