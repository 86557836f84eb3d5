/*
 * Checks whether a user is stored and builds request data. userFilter and addFilterData both open
 * the login screen when UserUtils.getUser returns null; otherwise addFilterData writes the session
 * fields into the caller's map. getRequestUrl turns a map into a URL-encoded query string, and
 * addSign hands the same map back.
 */
package cn.elvitro.utils.http;

import android.content.Intent;

import cn.elvitro.RApplication;
import cn.elvitro.ui.user.LoginActivity;
import cn.elvitro.utils.DeviceUtils;
import cn.elvitro.utils.UserUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/*
 * 封装接口调用相关操作（判断是否登录）
 */
public class InterfaceHelper {
    private static ArrayList<String> withOutParam;

    /**
     * 判断是否登录，未登录时跳转到登录页
     *
     * @return 返回Boolean(true:已登录,false:未登录)
     */
    public static Boolean userFilter() {
        Boolean result;
        if (UserUtils.getUser(RApplication.getContext()) == null) {
            Intent intent = new Intent(RApplication.getContext(), LoginActivity.class);
            // The intent is started from the application context, not an Activity, which Android
            // only allows with FLAG_ACTIVITY_NEW_TASK set.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RApplication.getContext().startActivity(intent);
            result = false;
        } else result = true;
        return result;
    }

    /**
     * 填充请求的公共参数（userId,loginSerialNumber,phoneSerialNumber）
     *
     * @return true:成功填充,false:未登录
     */
    public static boolean addFilterData(Map<String, String> params) {
        boolean result = true;
        if (UserUtils.getUser(RApplication.getContext()) == null) {
            Intent intent = new Intent(RApplication.getContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RApplication.getContext().startActivity(intent);
            result = false;
        } else {
            // The map is changed in place, so existing userId, loginSerialNumber or
            // phoneSerialNumber entries are overwritten. Nothing is added when the user is
            // missing.
            params.put("userId", UserUtils.getUser(RApplication.getContext()).getId());
            params.put("loginSerialNumber", UserUtils.getUser(RApplication.getContext()).getRc_token());
            params.put("phoneSerialNumber", DeviceUtils.getDeviceNum());
        }
        return result;
    }

    /**
     * 原样返回参数，不做签名
     */
    public static Map<String, String> addSign(Map<String, String> params) {
        return params;
    }

    private static boolean isSign(String keyName) {
        if (withOutParam == null) {
            withOutParam = new ArrayList<>();
            withOutParam.add("app");
            withOutParam.add("act");
            withOutParam.add("order_id");
        }

        // Returns false only for app, act and order_id; the list is built once, on the first call.
        return !withOutParam.contains(keyName);
    }

    /**
     * 生成请求的Url
     *
     * @return 返回组装完成后的请求Url
     */
    public static String getRequestUrl(String url, Map<String, String> params) {

        String paramsEncoding = "utf-8";
        StringBuilder encodedParams = new StringBuilder();

        encodedParams.append(url);
        encodedParams.append("?");
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }

    }
}
